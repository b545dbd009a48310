/*
 * Serves as the entry screen: it either forwards a stored session or shows a credential form.
 * onCreate clears the caches once, then checks whether a session can be restored. If it can, the
 * user is routed to Activity_LoggingIn, Activity_Home or Activity_QuickLogin, or logged out, based
 * on the auto-logout flag, quick-login support and the age of the last login. Otherwise the form
 * is laid out and the field listeners are attached. Each login path stores the email, password and
 * login type 0 in the "pelviriaAuth" preferences, then opens Activity_LoggingIn. The auto-logout
 * row toggles that same preference through a confirmation dialog.
 */
package miraro.pelviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import core.schoox.Activity_Home;
import core.schoox.NotificationRouter;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.pelviria.support.Activity_ContactSupport;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CacheCleaner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import session.SessionInfo;

import providers.LoginIntentProvider;

public class Activity_UKGReadyLogin extends FragmentActivity {
    /**
     * Registered with the dispatcher in onCreate; Back simply finishes this screen.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() { finish(); }
    };

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private Button externalLoginButton;
    private TextView forgotButton;

    /**
     * Kept so the listener fields can use this instance as a Context and finish it.
     */
    private Activity activity;
    /**
     * Used only by the forgot-password link to add the academy id; may be null.
     */
    private SessionInfo sessionInfo;
    /**
     * The "pelviriaAuth" store, also written by the sign-on WebView activity.
     */
    private SharedPreferences prefs;
    private LinearLayout autoLogoutLayout;
    private ImageView autoLogoutImage;
    private TextView autoLogoutLabel;

    /**
     * Runs on both gaining and losing focus, since the boolean is ignored; text starting with
     * "hs!" is cleared either way.
     */
    OnFocusChangeListener emailFocusListener = new OnFocusChangeListener() {
        @Override public void onFocusChange(View view, boolean b) {
            EditText email = (EditText) view;
            if (email != null) {
                if (email.getText().toString().startsWith("hs!")) {
                    email.setText("");
                }
            }
        }
    };
    /**
     * Runs on any focus change; a password shorter than six characters is cleared, so "abc" is
     * removed and "abcdef" is kept, matching the watchers' threshold.
     */
    OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener() {
        @Override public void onFocusChange(View view, boolean b) {
            EditText password = (EditText) view;
            if (password != null) {
                if (password.getText().toString().length() < 6) {
                    password.setText("");
                }
            }
        }
    };
    /**
     * Next on the email keyboard moves to the password field; returning false lets the default
     * handling run as well.
     */
    TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                passwordField.requestFocus();
            }
            return false;
        }
    };

    /**
     * Done submits only when the trimmed password is not empty; the email is saved as typed.
     */
    TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                final String email = emailField.getText().toString();
                String password = passwordField.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    return false;
                }
                SharedPreferences.Editor sharedPreferences = prefs.edit();
                sharedPreferences.putString("email", email);
                sharedPreferences.putString("password", password);
                // Type 0 marks a credential login; the sign-on activity uses 1.
                AppUtils.setLoginType(activity, 0);
                // apply updates the in-memory preferences at once, so the values are already
                // present when the next activity starts.
                sharedPreferences.apply();
                Intent intent = new Intent(activity, Activity_LoggingIn.class);
                startActivity(intent);
                // Zero resources turn off the transition animation, so the switch to
                // Activity_LoggingIn looks seamless.
                overridePendingTransition(0, 0);
                activity.finish();
            }
            return false;
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Login is enabled once an email is entered and the password has at least six characters.
            if (s.length() > 0 && passwordField.getText().length() > 5) {
                setLoginEnabled(true);
            } else {
                setLoginEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Each watcher reads its own new text from s and the other field directly. With email "a" and
     * password "12345", the button stays off; the sixth password character turns it on.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Login is enabled once the password has at least six characters and an email is entered.
            if(s.length() > 5 && emailField.getText().length() > 0) {
                setLoginEnabled(true);
            } else {
                setLoginEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };


    /**
     * Only externalLoginButton is toggled; when disabled it is shown at 70% opacity.
     */
    private void setLoginEnabled(boolean enabled) {
        externalLoginButton.setEnabled(enabled);
        externalLoginButton.setAlpha(enabled ? 1f : .7f);
    }

    private View.OnClickListener externalLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button is disabled first. With an empty email it stays disabled until a watcher
            // turns it back on.
            setLoginEnabled(false);

            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();

            if (email.equals("")) {
                return;
            }
            if (email.contains("@")) {
                AppUtils.trackEvent(Application_Pelviria.getInstance(), "login", "email","");
            } else {
                AppUtils.trackEvent(Application_Pelviria.getInstance(), "login", "username","");
            }

            SharedPreferences settings = getSharedPreferences("pelviriaAuth", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("email", email);
            editor.putString("password", password);
            AppUtils.setLoginType(activity, 0);
            editor.apply();
            Intent intent = new Intent(activity, Activity_LoggingIn.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };

    /**
     * Opens the support form and tags it with an origin extra.
     */
    private View.OnClickListener helpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, Activity_ContactSupport.class).putExtra("origin", "Mobile Login Support Form");
            activity.startActivity(i);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Makes NotificationRouter build login intents that lead back here; Application_UKGReady
        // registers the same provider at startup.
        NotificationRouter.setIntentProvider(new LoginIntentProvider());

        activity = this;
        sessionInfo = AppUtils.getSessionInfo(this);
        prefs = getSharedPreferences("pelviriaAuth", MODE_PRIVATE);
        // An empty marker means the cache was never cleared. After one clear, the app's
        // versionName is stored, and any non-empty value skips this block on later launches.
        if (prefs.getString("clear_cache", "").equals("")) {
            CacheCleaner cacheCleaner = new CacheCleaner(this);
            cacheCleaner.clear();
            PackageInfo pInfo =  null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("clear_cache", pInfo.versionName);
                editor.apply();
            } catch (PackageManager.NameNotFoundException ignored) {
                // The app's own package is always found.
            }
        }

        if (AppUtils.canRestoreSession(this)) {
            // The default "0" means no login time is stored, and the form is shown.
            String lastLogin = prefs.getString("lastlogin", "0");
            if (!lastLogin.equals("0")) {
                long userid = Long.parseLong(prefs.getString("userid", "0"));
                if (userid != 0) {
                    // Pattern letter kk gives hours 1 to 24; the text is parsed in the device's
                    // default time zone, then held as absolute milliseconds.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
                    Calendar lastLoginCal = null;
                    try {
                        Date lastLoginDate = df.parse(lastLogin);
                        lastLoginCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        lastLoginCal.setTimeInMillis(lastLoginDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // An unreadable time becomes epoch zero, so the two-hour window has long
                        // passed and res comes out positive.
                        lastLoginCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        lastLoginCal.setTimeInMillis(0);
                    }

                    Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    // res is positive when now is past the last login plus two hours. A login at
                    // 10:00 with now at 12:30 re-logs in, while now at 11:00 goes straight to
                    // Activity_Home.
                    lastLoginCal.add(Calendar.HOUR_OF_DAY, 2);
                    int res = now.compareTo(lastLoginCal);

                    // The auto-logout flag is checked before anything else; it logs out and falls
                    // through to the form.
                    if (prefs.getBoolean("auto_logout", false)) {
                        AppUtils.logout(getApplicationContext());
                    } else if (!AppUtils.isQuickLoginEnabled()) {
                        if (res > 0 || AppUtils.forceRelogin) {
                            // The static flag is reset when used, so a forced re-login happens
                            // only once.
                            AppUtils.forceRelogin = false;
                            Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                            Bundle xtras = new Bundle();
                            xtras.putBoolean("light", true);
                            intent.putExtras(xtras);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), Activity_Home.class));
                            finish();
                        }
                        // The activity is already finishing, so the form is not laid out.
                        return;
                    } else {
                        // With quick login on, a device with biometrics goes to
                        // Activity_QuickLogin; without them the session is logged out and the form
                        // is shown.
                        if (AppUtils.isBiometricAvailable()) {
                            Intent intent = new Intent(getApplicationContext(), Activity_QuickLogin.class);
                            Bundle xtras = new Bundle();
                            intent.putExtras(xtras);
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            AppUtils.logout(getApplicationContext());
                        }
                    }
                }
            }
        }
        // Reached when no session was restored or after a logout above.
        setContentView(R.layout.new_login);

        AppUtils.loginScreenShown = true;

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries to open an app for this URL scheme. If none handles it, a store page is
                // opened: when Play services report anything but SUCCESS, the market link is tried
                // first, with the web page as its fallback.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("wfready://"));
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Activity_UKGReadyLogin.this);
                    if (status != ConnectionResult.SUCCESS) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "fieldapp")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.fieldapp")));
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.fieldapp")));
                    }
                }
            }
        });

        forgotButton = (TextView) findViewById(R.id.forgot_button);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://www.learning.example/recover.php";
                // The academy id is appended only when session info exists and the id is not -1.
                if (sessionInfo != null && sessionInfo.getAcademyId() != -1) {
                    url = "https://www.learning.example/recover.php?acadId=" + sessionInfo.getAcademyId();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        TextView support = (TextView) findViewById(R.id.help);
        // The underline flag is ORed in, so existing paint flags are kept.
        support.setPaintFlags(support.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        support.setTypeface(AppUtils.typeface, Typeface.BOLD);
        support.setVisibility(View.VISIBLE);
        support.setText(R.string.contact_support_button);
        support.setOnClickListener(helpClickListener);

        externalLoginButton = (Button) findViewById(R.id.login_external_button);
        externalLoginButton.setOnClickListener(externalLoginClickListener);
        // The button starts disabled until the watchers see an email and a password of six or more
        // characters.
        setLoginEnabled(false);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    final String email = emailField.getText().toString();
                    String password = passwordField.getText().toString().trim();
                    if (email.equalsIgnoreCase("email")) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(password)) {
                        SharedPreferences settings = getSharedPreferences("pelviriaAuth", MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferences = settings.edit();
                        sharedPreferences.putString("email", email);
                        sharedPreferences.putString("password", password);
                        AppUtils.setLoginType(activity, 0);
                        sharedPreferences.apply();
                        Intent intent = new Intent(activity, Activity_LoggingIn.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
                return false;
            }
        });

        passwordField.setOnFocusChangeListener(passwordFocusListener);
        passwordField.setOnEditorActionListener(passwordEditorListener);
        passwordField.addTextChangedListener(passwordWatcher);

        emailField.setOnFocusChangeListener(emailFocusListener);
        emailField.setOnEditorActionListener(emailEditorListener);
        emailField.addTextChangedListener(emailWatcher);

        // Focus goes to the email field first, so its focus listener runs as soon as focus moves
        // away.
        emailField.requestFocus();

        if (prefs.getString("email", "") != "") {
            // setText fires emailWatcher, so the button state is recomputed for the prefilled
            // email.
            emailField.setText(prefs.getString("email", ""));
        }
        boolean openlogin = false;
        try {
            // With no extras, getExtras gives null, the call throws, and openlogin stays false;
            // the same happens for showloginfailed below.
            Bundle extras = getIntent().getExtras();
            openlogin = extras.getBoolean("openlogin");
        } catch(Exception e){}
        if (openlogin) {
            // Runs externalLoginClickListener with whatever the fields hold at this point.
            externalLoginButton.performClick();
        }
        boolean showLoginFailed = false;
        try {
            Bundle extras = getIntent().getExtras();
            showLoginFailed = extras.getBoolean("showloginfailed");
        } catch(Exception e){}
        if (showLoginFailed) {
            Toast.makeText(activity, getResources().getString(R.string.message_login_expired), Toast.LENGTH_LONG).show();
        }

        autoLogoutLayout = (LinearLayout) findViewById(R.id.auto_logout);
        autoLogoutImage = (ImageView) findViewById(R.id.auto_logout_image);
        autoLogoutLabel = (TextView) findViewById(R.id.auto_logout_label);

        // The label reflects the stored flag whenever the screen is created.
        if (prefs.getBoolean("auto_logout", false)) {
            autoLogoutLabel.setText(R.string.auto_logout_on);
        } else {
            autoLogoutLabel.setText(R.string.auto_logout_off);
        }

        autoLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read on each tap, so the dialog text matches the current state.
                final boolean autoLogout = prefs.getBoolean("auto_logout", false);
                new AlertDialog.Builder(Activity_UKGReadyLogin.this)
                        .setMessage(autoLogout ? "You will stay connected after each session. Someone who has access to this device can use your account. This mode is enabled, possibly due to your work policy. Continue disabling?"
                                : "By turning this on, you\u2019ll be logged out 5 minutes after you leave the app. Quick Login won\u2019t be available.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK flips the flag and the label together. Cancel changes
                                // nothing, and setCancelable(false) means only the buttons can
                                // close the dialog.
                                prefs.edit().putBoolean("auto_logout", !autoLogout).apply();

                                if (!autoLogout) {
                                    autoLogoutLabel.setText(R.string.auto_logout_on);
                                } else {
                                    autoLogoutLabel.setText(R.string.auto_logout_off);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

    }
}
