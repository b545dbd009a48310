/*
 * Shared base for the screens opened from an email or push link. onCreate reads the link
 * parameters through readUriParams, or restores them through restoreState when started from extras
 * or recreated. onStart snapshots them with buildResumeBundle and then either calls retry when a
 * session is usable, or hands the snapshot to prepareRetryState and sends the user to quick login,
 * SSO or the login screen. Subclasses override these hooks plus openTarget, which marks the
 * notification before they start their own target. The retry, wrong-academy and error dialogs all
 * report back through onAlertClick.
 */
package core.schoox.emails;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import core.schoox.Activity_Home;
import core.schoox.NotificationRouter;
import core.schoox.login.Activity_LoggingIn;
import miraro.pelviria.Activity_AppToAppSaml;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.DateUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PelviriaActivity;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

import miraro.pelviria.R;

public class Activity_EmailBase extends PelviriaActivity implements AlertDialogFragment.AlertClickListener {
    /**
     * Set only from the intent extras, never from a link; true makes subclasses open their target
     * in a cleared task.
     */
    private boolean isRetry;
    private String notificationId;
    private SharedPreferences prefs;
    private String from;
    /**
     * Snapshot taken in onStart; a retry start keeps an existing one so the values saved before
     * login are reused.
     */
    private Bundle resumeBundle;

    protected Bundle buildResumeBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("from", this.from);
        bundle.putString("notificationId", this.notificationId);
        bundle.putBoolean("retry", this.isRetry);
        return bundle;
    }

    protected void prepareRetryState(Bundle resumeBundle) {
    }

    /**
     * With fromEmail true the link state is kept through prepareRetryState before leaving; the
     * quick-login screen always starts in a cleared task.
     */
    protected void openQuickLogin(boolean fromEmail) {
        Intent intent = new Intent(getApplicationContext(), Activity_QuickLogin.class);
        Bundle bundle = new Bundle();
        if (fromEmail) {
            prepareRetryState(buildResumeBundle());
            bundle.putBoolean("openFromEmail", true);
        } else {
            bundle.putBoolean("openFromEmail", false);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected void retry() {
    }

    /**
     * Routes dialog buttons by target id: Retry re-runs retry and Cancel acts as back; the
     * wrong-academy OK opens the logging-in screen for the link's academy; the error OK goes Home,
     * while Cancel there does nothing.
     */
    @Override
    public void onAlertClick(String alertId, boolean isYes, Serializable data) {
        Intent intentOpen;
        Bundle bundle;
        switch (alertId) {
            case "retryDialog":
                if (isYes) {
                    retry();
                    break;
                } else {
                    getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
            case "wrongAcademyDialog":
                intentOpen = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                bundle = new Bundle();
                bundle.putBoolean("light", true);
                // data is the academy id that checkAcademyMatch passed to the dialog as a long.
                Long academyId = ((Long) data).longValue();
                bundle.putInt("academyId", academyId != null ? academyId.intValue() : -1);
                intentOpen.putExtras(bundle);
                startActivity(intentOpen);
                finish();
                break;
            case "errorDialog":
                if (isYes) {
                    intentOpen = new Intent(getApplicationContext(), Activity_Home.class);
                    intentOpen.putExtras(new Bundle());
                    startActivity(intentOpen);
                    finish();
                    break;
                }
                break;
            default:
                break;
        }
    }

    public SharedPreferences getAuthPrefs() {
        return this.prefs;
    }

    protected boolean isLoggedIn() {
        return this.prefs.getString("userid", null) != null;
    }

    /**
     * Runs only for a non-empty id: restoreState defaults it to "" and a link without the
     * parameter leaves it null, and both skip the request.
     */
    protected void markNotified() {
        if (!TextUtils.isEmpty(this.notificationId)) {
            new MarkNotifiedTask(this.notificationId).execute(new String[0]);
        }
    }

    /**
     * Subclasses call this first from their openTarget, so the notification is marked before the
     * target starts.
     */
    protected void openTarget() {
        markNotified();
    }

    protected void restoreState(Bundle state) {
        this.notificationId = state.getString("notificationId", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        try {
            this.prefs = getSharedPreferences("pelviriaAuth", MODE_PRIVATE);
            Intent intent = getIntent();
            // A URI means a link tap; otherwise from, retry and the screen state come from the
            // extras, or from savedInstanceState when the activity was recreated.
            if (intent.getData() != null) {
                this.from = "email";
                readUriParams(intent.getData());
                // from was set to "email" just above, so this records an email open.
                trackOpen(TextUtils.equals(this.from, "push"));
            } else {
                this.from = getIntent().getExtras().getString("from", "email");
                this.isRetry = getIntent().getExtras().getBoolean("retry");
                restoreState(savedInstanceState == null ? intent.getExtras() : savedInstanceState);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            boolean logout = this.prefs.getBoolean("auto_logout", false);
            // Session counts as expired after 300 units of inactivity
            boolean expired = DateUtils.currentTimeSeconds() - AppUtils.getBackgroundTime() > 300L;
            if (AppUtils.isLogoutRequired() && expired) {
                if (AppUtils.isQuickLoginEnabled()) {
                    // false: no link state is kept here, unlike the quick-login call in onStart.
                    openQuickLogin(false);
                } else {
                    AppUtils.logout(getApplicationContext());
                    NotificationRouter.openLogin(this);
                }
            } else if (logout && expired) {
                AppUtils.logout(getApplicationContext());
                NotificationRouter.openLogin(this);
            } else {
                Intent intentOpen = new Intent(getApplicationContext(), Activity_Home.class);
                intentOpen.putExtras(new Bundle());
                startActivity(intentOpen);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A first open snapshots the link state. A retry start keeps an existing resumeBundle.
        if (!this.isRetry || this.resumeBundle == null) {
            this.resumeBundle = buildResumeBundle();
        }
        // Logged in: expiry under a required logout goes to quick login when enabled; otherwise an
        // expiry keeps the link state, logs out and falls through to the login screen at the end.
        if (isLoggedIn()) {
            boolean logout = this.prefs.getBoolean("auto_logout", false);
            boolean z = DateUtils.currentTimeSeconds() - AppUtils.getBackgroundTime() > 300;
            if (AppUtils.isLogoutRequired() && z) {
                if (AppUtils.isQuickLoginEnabled()) {
                    openQuickLogin(true);
                    return;
                } else {
                    prepareRetryState(buildResumeBundle());
                    AppUtils.logout(getApplicationContext());
                }
            } else if (!logout || !z) {
                retry();
                return;
            } else {
                prepareRetryState(buildResumeBundle());
                AppUtils.logout(getApplicationContext());
            }
        } else {
            // Not logged in: a first start keeps the snapshot for after login, then the academy id
            // or domain in it chooses SSO over the plain login screen.
            if (!this.isRetry) {
                prepareRetryState(this.resumeBundle);
            }
            // The academy id may have been stored as a long or as an int
            long academyId = this.resumeBundle.getLong("acadId", -1L);
            if (academyId == -1) {
                academyId = this.resumeBundle.getInt("acadId", -1);
            }
            String domain = this.resumeBundle.getString("academyDomain", "");
            // Example: acadId=42 starts SSO with key "42" on the id path; a coaching-card link
            // with only a domain leaves acadId 0 and takes the domain branch.
            if (academyId > 0) {
                // clearSessionState nulls each listed screen bundle, including the one kept at the
                // top of this branch, so the state is stored again right after.
                clearSessionState();
                prepareRetryState(buildResumeBundle());
                startSsoLogin(String.valueOf(academyId), false);
                return;
            }
            if (!domain.isEmpty()) {
                clearSessionState();
                prepareRetryState(buildResumeBundle());
                startSsoLogin(domain, true);
                return;
            }
        }
        // Reached after a logout above, or when not logged in and the snapshot has neither a
        // positive academy id nor a domain.
        NotificationRouter.openLogin(this);
    }

    protected void readUriParams(Uri data) {
        this.notificationId = data.getQueryParameter("notificationId");
    }

    /**
     * Returns defaultValue when the parameter is missing or not an int, since Integer.parseInt
     * throws on both.
     */
    public int parseIntParam(Uri uri, String key, int defaultValue) {
        try {
            return Integer.parseInt(uri.getQueryParameter(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected void trackOpen(boolean systemPush) {
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "app", systemPush ? "push open" : "email open", "");
    }

    private void clearSessionState() {
        AppUtils.setCourseBundle(null);
        AppUtils.setCurriculumBundle(null);
        AppUtils.setEventBundle(null);
        AppUtils.setExamBundle(null);
        AppUtils.setSkillBundle(null);
        AppUtils.setJobBundle(null);
        AppUtils.setGroupBundle(null);
        AppUtils.setAssignmentBundle(null);
        AppUtils.setCertificateBundle(null);
        AppUtils.setDiscussionBundle(null);
        AppUtils.setCommentBundle(null);
        AppUtils.setEvaluationBundle(null);
        AppUtils.setChallengeBundle(null);
        AppUtils.setFeedbackBundle(null);
        AppUtils.setConfirmBundle(null);
        AppUtils.setAcademyBadgesBundle(null);
        AppUtils.setLectureBundle(null);
        AppUtils.setDashboardBundle(null);
        AppUtils.setMessageBundle(null);
        AppUtils.setCoachingCardBundle(null);
    }

    /**
     * key is an academy id or a domain, as isDomain says; the reply chooses between the SAML
     * screen, an error message plus login, or the login screen alone.
     */
    private void startSsoLogin(String key, final boolean isDomain) {
        new SamlUrlTask(new HttpHelper.ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                    @Override
                    public void onSuccess(JSONObject o) {
                        try {
                            // A missing urls array throws here, and the catch below treats it as
                            // SSO being unavailable.
                            Objects.requireNonNull(o.optJSONArray("urls"));

                            // An empty list goes straight to the login screen and returns without
                            // finishing this activity.
                            if (Objects.requireNonNull(o.optJSONArray("urls")).length() < 1) {
                                NotificationRouter.openLogin(Activity_EmailBase.this);
                                return;
                            }

                            String url = Objects.requireNonNull(o.optJSONArray("urls")).optString(0, "");

                            // Only the first URL is used; an empty first entry falls back to the
                            // error field.
                            if (!url.isEmpty()) {
                                Intent intentOpen = new Intent(Activity_EmailBase.this, Activity_AppToAppSaml.class);

                                Bundle bundleExtras = new Bundle();
                                bundleExtras.putString("url", url);

                                intentOpen.putExtras(bundleExtras);
                                Activity_EmailBase.this.startActivity(intentOpen);

                            } else if (!o.optString("error", "").isEmpty()) {

                                AppUtils.showMessage(Activity_EmailBase.this, o.optString("error"));

                                NotificationRouter.openLogin(Activity_EmailBase.this);
                            }

                            // Finishes after the SAML screen starts, after an error is shown, and
                            // also when the first URL is empty and no error is given.
                            Activity_EmailBase.this.finish();

                        } catch (Exception e) {

                            AppUtils.logException(e);

                            AppUtils.showMessage(Activity_EmailBase.this, "SSO is not available. Try again later");

                            NotificationRouter.openLogin(Activity_EmailBase.this);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (s != null) {
                            AppUtils.logMessage(s);
                        }

                        AppUtils.showMessage(Activity_EmailBase.this, "SSO is not available. Try again later");
                        NotificationRouter.openLogin(Activity_EmailBase.this);
                    }
                }
                , key, isDomain).execute();
    }

    /**
     * Fetches SAML login URLs: byDomain picks the domain path, otherwise the id path, so id 42
     * gives a URL ending in api/v2/saml/id/42.
     */
    private class SamlUrlTask extends HttpHelper.JsonCallbackTask {
        private final String value;
        private final boolean byDomain;

        public SamlUrlTask(HttpHelper.ResponseCallback callback, String value, boolean byDomain) {
            super(callback);

            this.value = value;
            this.byDomain = byDomain;
        }

        @Override
        public String runInBackground(Void... voids) {
            super.runInBackground(voids);

            String url;

            if (byDomain) {
                url = AppUtils.baseUrl + "api/v2/saml/domain/" + value;
            } else {
                url = AppUtils.baseUrl + "api/v2/saml/id/" + value;
            }
            return HttpHelper.INSTANCE.doGetRequest(url, false);
        }
    }

    /**
     * Returns false and shows the wrong-academy dialog only when an academy is loaded, its id
     * differs and the link's id is positive; 0 or -1 always passes.
     */
    protected boolean checkAcademyMatch(long academyId) {
        Application_Pelviria application = (Application_Pelviria) getApplicationContext();

        if (application.getAcademy() != null && application.getAcademy().getId() != academyId && academyId > 0) {

            DialogFragment alertDialog = new AlertDialogFragment.Builder()
                    .setTargetId("wrongAcademyDialog")
                    .setMessage(AppUtils.translate("The link you're about to open belongs to a different academy. You'll now be redirected to the Home Page"))
                    .setOkText(AppUtils.translate("OK"))
                    .setData(academyId)
                    .build();

            alertDialog.show(getSupportFragmentManager(), "wrongAcademyDialog");

            return false;
        }

        return true;
    }

    protected void showErrorDialog(final String message) {
        // Posted to the UI thread so background callbacks can call it; the dialog cannot be
        // dismissed by back or an outside tap, leaving OK, which goes Home.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                DialogFragment alertDialog = new AlertDialogFragment.Builder()
                        .setTargetId("errorDialog")
                        .setOkText(AppUtils.translate("OK"))
                        .setMessage(message)
                        .build();
                alertDialog.show(getSupportFragmentManager(), "errorDialog");

                alertDialog.setCancelable(false);
            }
        });
    }

    protected void showRetryDialog() {
        // Same pattern as the error dialog: Retry calls retry again and Cancel acts like the back
        // button.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                DialogFragment alertDialog = new AlertDialogFragment.Builder()
                        .setTargetId("retryDialog")
                        .setOkText(AppUtils.translate("Retry"))
                        .setCancelText(AppUtils.translate("Cancel"))
                        .setMessage(AppUtils.translate("Go online to continue"))
                        .build();

                alertDialog.show(getSupportFragmentManager(), "retryDialog");

                alertDialog.setCancelable(false);
            }
        });
    }

    /**
     * Marks the notification as notified; nothing reads the reply, and any exception yields null.
     */
    private class MarkNotifiedTask extends AsyncTask<String, Void, String> {
        private final String notificationId;

        public MarkNotifiedTask(String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String baseUrl = AppUtils.baseUrl + "mobile/notifications.php";
                String url = baseUrl + "?action=mark_notified_new&version=3&notification_id=" + Uri.encode(notificationId);
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
