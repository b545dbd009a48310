/*
 * Opens the home screen on its courses view from an email link. readUriParams looks for an academy
 * slug in the link path. When one is found, retry resolves it to an academy id through
 * FetchAcademyTask and the response callback, then checks the academy and calls openTarget.
 * Without a slug, retry checks the acadId already held and opens the home screen directly.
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

public class Activity_EmailCourses extends Activity_EmailBase {
    /**
     * Academy id from the server response or from saved state. It is -1 when the first academy
     * item in the response has no id.
     */
    private long acadId;
    /**
     * Slug taken from the link path. It is null when the link has no /academy/ segment, and null
     * selects the direct path in retry.
     */
    private String academyDomain;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putLong("acadId", acadId);
        bundle.putString("academyDomain", academyDomain);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        super.prepareRetryState(bundle);
    }

    @Override
    protected void retry() {
        if (academyDomain != null) {
            new FetchAcademyTask(academyDomain, new HttpHelper.ResponseCallback() {
                @Override
                public void onError(String t) {
                    FileEntry f = new FileEntry();
                    f.setEnabled(false);
                    f.setId(-1000);
                    f.setName("Communication with server failed");
                    AppUtils.showMessage(Activity_EmailCourses.this, AppUtils.translate("Communication with server failed"));
                }

                @Override
                public void onStart() {
                    FileEntry ffdummy2 = new FileEntry();
                    ffdummy2.setEnabled(true);
                }

                @Override
                public void onFinish() {
                    FileEntry ffdummy = new FileEntry();
                    ffdummy.setEnabled(true);

                }

                @Override
                public void onSuccess(JSONObject data) {
                    // Walks _embedded.academies[0].id, and only the first academy in the array is
                    // used. A missing level at any step falls through to the no-access message
                    // below.
                    if (data != null && data.has("_embedded")) {
                        data = data.optJSONObject("_embedded");
                        if (data != null) {
                            JSONArray arr = data.optJSONArray("academies");
                            if (arr != null && arr.length() != 0) {
                                data = arr.optJSONObject(0);
                                if (data != null) {
                                    acadId = data.optLong("id", -1);
                                    // acadId is stored before the check, so a later save of
                                    // instance state includes it either way.
                                    if (!checkAcademyMatch(acadId)) {
                                        return;
                                    }
                                    openTarget();
                                    return;
                                }
                            }
                        }
                    }
                    AppUtils.showMessage(Activity_EmailCourses.this, AppUtils.translate("You do not have access to these courses"));
                }
            }).execute();
        } else {
            if (!checkAcademyMatch(acadId)) {
                return;
            }
            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_Home.class);
        Bundle bundle = new Bundle();
        bundle.putString("initialScreen", ScreenName.COURSES.value);
        intent.putExtras(bundle);
        boolean retry = super.buildResumeBundle().getBoolean("retry");
        if (retry) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        acadId = savedInstanceState.getLong("acadId");
        academyDomain = savedInstanceState.getString("academyDomain");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("acadId", acadId);
        outState.putString("academyDomain", academyDomain);
    }

    @Override
    protected void readUriParams(Uri uri) {
        super.readUriParams(uri);
        // The whole URI must match, and the slug is the run of letters, digits and hyphens after
        // /academy/. For example, .../academy/north-campus/courses gives north-campus.
        Pattern r = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*");
        Matcher m = r.matcher(uri.toString());
        if (m.matches()) academyDomain = m.group(1);
    }

    public static class FetchAcademyTask extends HttpHelper.JsonCallbackTask {
        private String domain;

        public FetchAcademyTask(String domain, HttpHelper.ResponseCallback callback) {
            super(callback);
            this.domain = domain;
        }

        @Override
        public String runInBackground(Void... voids) {
            // The slug goes into the query as is; the regex has already limited it to letters,
            // digits and hyphens. Only id and domain are requested, and the callback reads only
            // id.
            String url = AppUtils.baseUrl + "api/v2/academies?domain=" + domain + "&fields=id,domain";
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }
    }
}
