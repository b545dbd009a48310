/*
 * Turns an email link into a visit to the groups screen. readUriParams takes the academy domain
 * from the link, and retry asks the server for that domain's academy id with AcademyLookupTask.
 * The id is then checked with checkAcademyMatch, and openTarget starts Activity_Home on the groups
 * screen. If no domain was captured, retry checks the academy id already held instead. The id and
 * domain live in fields and are written to both the resume bundle and the saved instance state
 * under the same keys that restoreState reads back.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.Activity_Home;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ScreenName;

public class Activity_EmailGroups extends Activity_EmailBase {

    /**
     * Static task that fetches the academies for one domain. The callback is handed to the
     * superclass, and doInBackground returns the raw response string.
     */
    public static class AcademyLookupTask extends HttpHelper.JsonCallbackTask {
        private String domain;

        public AcademyLookupTask(String domain, HttpHelper.ResponseCallback callback) {
            super(callback);
            this.domain = domain;
        }

        @Override
        public String doInBackground(Void... voids) {
            // The domain is appended without URL encoding. readUriParams captures only letters,
            // digits and hyphens, so a domain "acme-1" gives
            // "api/v2/academies?domain=acme-1&fields=id,domain". Only id and domain are requested.
            String urlString = AppUtils.baseUrl + "api/v2/academies" + "?domain=" + domain + "&fields=id,domain";
            return HttpHelper.INSTANCE.doGetRequest(urlString, true);
        }
    }

    private long academyId;
    private String academyDomain;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        // Uses the keys "acadId" and "academyDomain", the same ones restoreState and
        // onSaveInstanceState use.
        bundle.putLong("acadId", academyId);
        bundle.putString("academyDomain", academyDomain);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.saveGroupsEmailState(bundle);
    }

    @Override
    protected void retry() {
        // A domain from the link takes priority: the fetched id overwrites academyId. Without a
        // domain, the id already held (for example, restored from state) goes straight to
        // checkAcademyMatch.
        if (academyDomain != null) {
            new AcademyLookupTask(academyDomain, new HttpHelper.ResponseCallback() {

                @Override
                public void onStart() {
                    new FileEntry().setEnabled(true);
                }

                @Override
                public void onFinish() {
                    new FileEntry().setEnabled(true);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The expected shape is {"_embedded":{"academies":[{"id":...}]}}, and only the
                    // first academy is used. A null response, a missing level, an empty array or a
                    // non-object first entry all fall through to the access error below.
                    if (response != null && response.has("_embedded")) {
                        JSONObject embedded = response.optJSONObject("_embedded");
                        if (embedded != null) {
                            JSONArray academies = embedded.optJSONArray("academies");
                            if (academies != null && academies.length() != 0) {
                                JSONObject acad = academies.optJSONObject(0);
                                if (acad != null) {
                                    // A first entry without an id gives -1, which is then passed
                                    // to checkAcademyMatch. On a mismatch the method returns
                                    // without showing the access message.
                                    academyId = acad.optLong("id", -1);
                                    if (!checkAcademyMatch(academyId)) {
                                        return;
                                    }
                                    openTarget();
                                    return;
                                }
                            }
                        }
                    }
                    AppUtils.showErrorMessage(Activity_EmailGroups.this, AppUtils.translate("You do not have access to these groups"));
                }

                @Override
                public void onError(String message) {
                    FileEntry errorEntry = new FileEntry();
                    errorEntry.setEnabled(false);
                    errorEntry.setId(-1000);
                    errorEntry.setName("Communication with server failed");
                    AppUtils.showErrorMessage(Activity_EmailGroups.this, AppUtils.translate("Communication with server failed"));
                }
            }).execute();
        } else if (checkAcademyMatch(academyId)) {
            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_Home.class);
        Bundle extras = new Bundle();
        extras.putString("initialScreen", ScreenName.GROUPS.value);
        intent.putExtras(extras);
        // Reads the "retry" flag from the base class's bundle. When it is set, the home screen
        // starts in a fresh task with the existing back stack cleared.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        // Finishes this routing activity so it does not stay in the back stack behind the home
        // screen.
        finish();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // getLong gives 0 when the key is absent.
        academyId = savedInstanceState.getLong("acadId");
        academyDomain = savedInstanceState.getString("academyDomain");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("acadId", academyId);
        outState.putString("academyDomain", academyDomain);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        Pattern p = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*");
        Matcher m = p.matcher(data.toString());

        final boolean b = m.matches();
        // With no match, academyDomain keeps its previous value, so retry falls back to the stored
        // academy id.
        if (b) {
            academyDomain = m.group(1);
        }
    }

}
