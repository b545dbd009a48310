/*
 * Opens the member selection screen for pending credit requests from an email link, once the
 * user's access in the linked academy is confirmed. retry checks the academy and starts
 * FetchAdminMenuTask, which fetches the academy administration menu. openTarget runs only when the
 * parsed result reports access; otherwise an error dialog is shown.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.adminmenu.AcademyInfo;
import core.schoox.credits.admin_user_list_requests.Activity_SelectMember;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailCreditsPendingRequests extends Activity_EmailBase {
    /**
     * Academy id from the link. It is -1 when the id is missing or not a number, and restored
     * state without it gives 0.
     */
    private int acadId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putInt("acadId", acadId);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.putCreditsRetry(bundle);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(acadId)) {
            return;
        }
        new FetchAdminMenuTask(acadId).execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_SelectMember.class);
        Bundle bundle = new Bundle();
        // Passed as a boxed long through putSerializable rather than as an int extra.
        bundle.putSerializable("acadId", (long) acadId);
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
        acadId = savedInstanceState.getInt("acadId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
    }

    @Override
    protected void readUriParams(Uri uri) {
        super.readUriParams(uri);
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    private class FetchAdminMenuTask extends AsyncTask<Void, Void, AcademyInfo> {
        String url;
        private long academyId;

        public FetchAdminMenuTask(long acadId) {
            // The id is appended in doInBackground, so the stored URL ends at acadId=.
            url = AppUtils.baseUrl + "mobile/login.php?action=get_academy_administration_menu&acadId=";
            this.academyId = acadId;
        }

        @Override
        protected AcademyInfo doInBackground(Void... voids) {
            String response = HttpHelper.INSTANCE.doGetRequest(url + academyId, true);
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a status of 1 is parsed; a missing status counts as 0.
                    if (jObj.optInt("status", 0) == 1) {
                        return AcademyInfo.parse(jObj);
                    }
                } catch (JSONException e) {
                    AppUtils.logError(e);
                }
            }
            // Null covers a failed request, a status other than 1 and malformed JSON, and each of
            // these leads to the error dialog.
            return null;
        }

        @Override
        protected void onPostExecute(AcademyInfo academyInfo) {
            super.onPostExecute(academyInfo);
            // A parsed menu still opens nothing unless hasAccess returns true.
            if (academyInfo != null && academyInfo.hasAccess()) {
                openTarget();
            } else {
                showErrorDialog(AppUtils.translate("This page is not available to you. You will be directed to the home page"));
            }
        }
    }
}
