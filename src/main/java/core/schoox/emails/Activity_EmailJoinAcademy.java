/*
 * Handles an academy join invitation from an email link. readUriParams stores the invitation
 * linker, email, academy id and a yammer flag. retry checks the invitation on the server with
 * InvitationVerifyTask, which stores the invited user's id and calls openTarget when the
 * invitation is valid. openTarget opens the join screen only when that same user is signed in.
 * Otherwise it logs out a different user (saving this invitation's state first) or goes straight
 * to login, passing the email along.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.NotificationRouter;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailJoinAcademy extends Activity_EmailBase {

    private String linker;
    private long userId;
    private String email;
    private String academyId;
    private boolean fromYammer;

    /**
     * Inner task, so it can set userId on the activity. Verification runs in the background and
     * its result is handled on the main thread.
     */
    private class InvitationVerifyTask extends AsyncTask<Void, String, JSONObject> {
        private final String linker;
        private final String email;
        private final String academyId;

        public InvitationVerifyTask(String linker, String email, String academyId) {
            this.linker = linker;
            this.email = email;
            this.academyId = academyId;
        }

        @Override
        protected JSONObject doInBackground(Void... strings) {
            String urlString = AppUtils.baseUrl + "mobile.php?action=verify_join_invitation&email=" + Uri.encode(email) + "&linker=" + Uri.encode(linker) + "&acadId=" + Uri.encode(academyId);
            try {
                String content = HttpHelper.INSTANCE.doGetRequest(urlString, false);
                if (content != null) {
                    return new JSONObject(content);
                }
            } catch (JSONException e) {
                // an unparsable response is handled like a missing one
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Null covers both no content and unparsable JSON. Without a network the retry dialog
            // is offered; otherwise the generic error is shown.
            if (json != null) {
                try {
                    // "is_valid" and "user_id" are both required. A missing key throws
                    // JSONException and shows the generic error. userId is set before openTarget
                    // reads it.
                    if (json.getBoolean("is_valid")) {
                        userId = json.getLong("user_id");
                        openTarget();
                    } else {
                        showErrorDialog(AppUtils.translate("This is an invalid invitation. Please contact your employer"));
                    }
                } catch (JSONException ex) {
                    AppUtils.showErrorMessage(Activity_EmailJoinAcademy.this, AppUtils.translate("Something unexpected happened"));
                    cancel(true);
                }
            } else {
                if (!AppUtils.isNetworkAvailable(Activity_EmailJoinAcademy.this)) {
                    showRetryDialog();
                } else {
                    AppUtils.showErrorMessage(Activity_EmailJoinAcademy.this, AppUtils.translate("Something unexpected happened"));
                }
            }
        }
    }

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putString("linker", linker);
        bundle.putString("email", email);
        bundle.putBoolean("yammer", fromYammer);
        bundle.putString("acadId", academyId);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.saveJoinAcademyEmailState(bundle);
    }

    @Override
    protected void retry() {
        new InvitationVerifyTask(linker, email, academyId).execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        // A userId of 0, which is also the field's default, is treated as there being no account
        // for the invitation.
        if (userId == 0) {
            showErrorDialog(AppUtils.translate("A valid account is necessary to accept this invitation"));
        } else if (getAuthPrefs().getString("userid", null) != null) {
            // The stored "userid" preference is a string, compared with userId in decimal form:
            // userId 4821 matches "4821".
            if (getAuthPrefs().getString("userid", "").equals(Long.toString(userId))) {
                Intent intent = new Intent(this, Activity_JoinAcademy.class);
                Bundle extras = new Bundle();
                extras.putString("acad_id", academyId);
                extras.putString("linker", linker);
                intent.putExtras(extras);
                if (super.buildResumeBundle().getBoolean("retry")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            } else {
                // Stores this invitation's resume bundle before the different user is logged out,
                // then sends them to login.
                prepareRetryState(buildResumeBundle());
                AppUtils.logout(this);

                Bundle extras = new Bundle();
                extras.putBoolean("join_academy", true);
                extras.putString("join_academy_email", email);
                NotificationRouter.openLoginScreen(Application_Pelviria.getInstance(), extras);
                finish();
            }
        } else {
            // No one is signed in, so this goes to login without storing retry state.
            Bundle extras = new Bundle();
            extras.putBoolean("join_academy", true);
            extras.putString("join_academy_email", email);
            NotificationRouter.openLoginScreen(Application_Pelviria.getInstance(), extras);
            finish();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        linker = savedInstanceState.getString("linker");
        email = savedInstanceState.getString("email");
        fromYammer = savedInstanceState.getBoolean("yammer");
        academyId = savedInstanceState.getString("acadId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("linker", linker);
        outState.putString("email", email);
        outState.putBoolean("yammer", fromYammer);
        outState.putString("acadId", academyId);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        linker = data.getQueryParameter("linker");
        email = data.getQueryParameter("email_signup");
        try {
            // A missing "yammer" parameter makes equals throw on null. The exception is logged and
            // fromYammer keeps its previous value.
            fromYammer = data.getQueryParameter("yammer").equals("1");
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        academyId = data.getQueryParameter("acadId");
    }

}
