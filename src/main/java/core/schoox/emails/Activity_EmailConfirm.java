/*
 * Deep-link screen that confirms a user account from the hash, email and user id in a link. retry
 * checks the academy, builds the confirm URL and runs ConfirmUserTask, which turns the server
 * reply into true or false. On true openTarget shows the confirmation screen; on false a generic
 * error message appears. prepareRetryState keeps the fields so the confirmation can run again
 * after login.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.login.Activity_ConfirmUser;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class Activity_EmailConfirm extends Activity_EmailBase {
    private int academyId;
    private String email;
    private String hash;
    private String userId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle resumeBundle = super.buildResumeBundle();
        resumeBundle.putString("hash", this.hash);
        resumeBundle.putString("email", this.email);
        resumeBundle.putString("userId", this.userId);
        resumeBundle.putInt("acadId", this.academyId);
        return resumeBundle;
    }

    @Override
    protected void prepareRetryState(Bundle state) {
        AppUtils.setConfirmBundle(state);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(this.academyId)) {
            return;
        }
        // Text values are URI-encoded; the academy id goes in as a number, so a link with a bad
        // acadId sends -1, which also passes checkAcademyMatch.
        String url = AppUtils.baseUrl + "mobile/confirm.php?hash=" + Uri.encode(this.hash) + "&email=" + Uri.encode(this.email) + "&userId=" + Uri.encode(this.userId) + "&acadId=" + this.academyId + "&action=confirm_user";
        new ConfirmUserTask(url).execute(new String[0]);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intentOpen = new Intent(getApplicationContext(), Activity_ConfirmUser.class);
        // A confirmation reached after login replaces the current task with the confirm screen.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intentOpen);
        finish();
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        this.hash = state.getString("hash");
        this.email = state.getString("email");
        this.userId = state.getString("userId");
        // A missing acadId becomes the current academy's id, which then passes checkAcademyMatch.
        this.academyId = state.getInt("acadId", -1);
        if (this.academyId == -1) {
            this.academyId = ((Application_Pelviria) getApplicationContext()).getAcademy().getId();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("acadId", this.academyId);
        bundle.putString("hash", this.hash);
        bundle.putString("email", this.email);
        bundle.putString("userId", this.userId);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        this.hash = data.getQueryParameter("hash");
        this.email = data.getQueryParameter("email");
        this.userId = data.getQueryParameter("userId");
        try {
            this.academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            this.academyId = -1;
        }
    }

    private class ConfirmUserTask extends AsyncTask<String, Void, Boolean> {
        private String url;

        public ConfirmUserTask(String url) {
            this.url = url;
        }

        /**
         * False for no response, a body that is not JSON, or a message containing "error" in any
         * case; {"message":"Confirmed"} gives true and {"message":"Error: expired"} gives false.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String response = HttpHelper.INSTANCE.doGetRequest(this.url, false);
                if (response != null) {
                    return (new JSONObject(response).has("message") && new JSONObject(response).getString("message").toLowerCase().contains("error")) ? false : true;
                }
                return false;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any failure while opening the target or showing the error message becomes a toast.
            try {
                if (result.booleanValue()) {
                    Activity_EmailConfirm.this.openTarget();
                } else {
                    AppUtils.showErrorMessage(Activity_EmailConfirm.this);
                }
            } catch (Exception ex) {
                AppUtils.showToast(Activity_EmailConfirm.this, AppUtils.translate("Something unexpected happened"));
            }
        }
    }
}
