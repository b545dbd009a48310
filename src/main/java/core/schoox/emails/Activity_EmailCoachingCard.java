/*
 * Deep-link screen that opens a coaching card session named in the link path. readUriParams pulls
 * the academy domain and the session id out of the URI with regular expressions. retry then
 * resolves the domain to an academy id through AcademyLookupTask, checks it against the current
 * academy and opens the card screen. Links without a domain skip the lookup and check the stored
 * academy id directly.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.coaching.coaching_card.Activity_CoachingCard;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EmailCoachingCard extends Activity_EmailBase {
    /**
     * Null unless the link path has an academy segment; a non-null value makes retry look the id
     * up.
     */
    private String academyDomain;
    /**
     * Not set by readUriParams, so for a link it stays 0 until the domain lookup fills it in.
     */
    private int academyId;
    private long sessionId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle resumeBundle = super.buildResumeBundle();
        resumeBundle.putInt("acadId", this.academyId);
        resumeBundle.putString("academyDomain", this.academyDomain);
        resumeBundle.putLong("sessionId", this.sessionId);
        return resumeBundle;
    }

    @Override
    protected void prepareRetryState(Bundle state) {
        // Keeps the snapshot, academyDomain included, so a start after login can still do the
        // lookup.
        AppUtils.setCoachingCardBundle(state);
    }

    @Override
    protected void retry() {
        // academyDomain is set by readUriParams and read back by restoreState, so restored
        // starts resolve the academy id again.
        if (this.academyDomain != null) {
            // Resolve the academy id from the domain in the link first
            new AcademyLookupTask(this.academyDomain, new HttpHelper.ResponseCallback() {
                @Override
                public void onStart() {
                    new FileEntry().setEnabled(true);
                }

                @Override
                public void onFinish() {
                    new FileEntry().setEnabled(true);
                }

                @Override
                public void onSuccess(JSONObject data) {
                    // Expected shape: {"_embedded":{"academies":[{"id":7}]}} gives academyId 7;
                    // only the first entry is used, and an entry without an id gives -1, which
                    // checkAcademyMatch lets through.
                    if (data != null && data.has("_embedded")) {
                        JSONObject embedded = data.optJSONObject("_embedded");

                        if (embedded != null) {
                            JSONArray academies = embedded.optJSONArray("academies");

                            if (academies != null && academies.length() != 0) {
                                JSONObject academy = academies.optJSONObject(0);

                                if (academy != null) {
                                    Activity_EmailCoachingCard.this.academyId = academy.optInt("id", -1);

                                    if (!Activity_EmailCoachingCard.this.checkAcademyMatch(Activity_EmailCoachingCard.this.academyId)) {
                                        return;
                                    }
                                    Activity_EmailCoachingCard.this.openTarget();
                                    return;
                                }
                            }
                        }
                    }

                    // Any missing level of the response ends here with a no-access message, and
                    // the screen stays open.
                    AppUtils.showMessage(Activity_EmailCoachingCard.this, "You have no access to this session");
                }

                @Override
                public void onError(String error) {
                    FileEntry failedSession = new FileEntry();
                    failedSession.setEnabled(false);
                    failedSession.setId(-1000);
                    failedSession.setName("Communication with server failed");
                    AppUtils.showMessage(Activity_EmailCoachingCard.this, "Communication with server failed");
                }
            }).execute(new Void[0]);
        } else {
            if (!checkAcademyMatch(this.academyId)) {
                return;
            }
            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intentOpen = new Intent(this, Activity_CoachingCard.class);
        intentOpen.putExtra("sessionId", this.sessionId);
        // As in the other screens, a retry start makes the card screen the root of a fresh task.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intentOpen);
        finish();
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        this.academyId = state.getInt("acadId");
        this.academyDomain = state.getString("academyDomain");
        this.sessionId = state.getLong("sessionId");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("acadId", this.academyId);
        bundle.putString("academyDomain", this.academyDomain);
        bundle.putLong("sessionId", this.sessionId);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        // The greedy leading .* makes the last academy segment win; a path like
        // /academy/demo/card/123 gives domain demo.
        Matcher matcher1 = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*").matcher(data.toString());
        if (matcher1.matches()) {
            this.academyDomain = matcher1.group(1);
        }
        Matcher matcher2 = Pattern.compile(".*\\/card\\/([a-zA-Z0-9-]+)(\\/?).*").matcher(data.toString());
        if (matcher2.matches()) {
            // For /card/123 the session id is 123; the pattern also allows letters and dashes, and
            // such a value makes Long.parseLong throw into the base onCreate catch.
            this.sessionId = Long.parseLong(matcher2.group(1) != null ? matcher2.group(1) : "0");
        }
    }

    public static class AcademyLookupTask extends HttpHelper.JsonCallbackTask {
        private String domain;

        public AcademyLookupTask(String domain, HttpHelper.ResponseCallback callback) {
            super(callback);
            this.domain = domain;
        }

        @Override
        public String runInBackground(Void... voids) {
            // The domain goes into the query as matched, which limits it to letters, digits and
            // dashes.
            String url = AppUtils.baseUrl + "api/v2/academies?domain=" + this.domain + "&fields=id,domain";
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }
    }
}
