/*
 * Signs in on a background task and, when that works, stores the session before opening the next
 * screen. doInBackground does the network calls and writes the preferences, and onPostExecute
 * picks the next screen on the main thread from the Boolean it returns.
 */
package core.schoox.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.Activity_Home;
import core.schoox.NotificationRouter;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import miraro.pelviria.R;

/**
 * Signs in with what the login screen saved, loads the session (the user, the academies and the
 * translations) and opens the link kept from before the sign-in, else the home screen; a refused
 * sign-in goes back to the login screen.
 */
public class Activity_LoggingIn extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_no_action_bar);
        // The network calls cannot run on the main thread, so they go on an AsyncTask started once
        // per onCreate.
        new LoginTask().execute();
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Application_Pelviria app = Application_Pelviria.getInstance();
            try {
                // A refused sign-in returns false before anything is fetched or stored, which
                // leads to the login screen.
                if (!HttpHelper.INSTANCE.sendLoginRequest(app)) return false;
                // Any failure in these requests or in parsing their JSON is caught below and
                // counts as a failed sign-in.
                JSONObject user = new JSONObject(HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "api/v2/auth/me", true));
                JSONObject academies = new JSONObject(HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true));
                // The format's kk is hour 1 to 24, so 00:30 GMT is stored as "24:30:00".
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                SharedPreferences.Editor editor = AppUtils.getPrefs(app).edit();
                editor.putString("userid", String.valueOf(user.getLong("id")));
                editor.putString("newAcademiesJson", academies.toString());
                // With no translations object, optJSONObject gives null and String.valueOf stores
                // the text "null".
                editor.putString("translations", String.valueOf(academies.optJSONObject("translations")));
                editor.putString("lastlogin", gmt.format(new Date()));
                editor.apply();
                // The session cache is cleared after the new session values are written.
                app.clearSessionCache();
                return true;
            } catch (Exception e) {
                AppUtils.logError(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            if (signedIn) {
                Intent link = AppUtils.takeRetryLink(Activity_LoggingIn.this);
                // A kept link, when there is one, takes the place of the home screen.
                startActivity(link != null ? link : new Intent(Activity_LoggingIn.this, Activity_Home.class));
            } else {
                // The failed session is logged out first, and then the login screen opens with
                // showloginfailed set so it can report the failure.
                AppUtils.logout(Activity_LoggingIn.this);
                Bundle extras = new Bundle();
                extras.putBoolean("showloginfailed", true);
                NotificationRouter.openLoginScreen(Activity_LoggingIn.this, extras);
            }
            // Both branches end this screen, so it does not stay behind the next one.
            finish();
        }
    }
}
