/*
 * Robolectric tests of signing in, restoring a saved session and logging out, each against its own
 * LmsServer. A sign-in types the credentials on Activity_UKGReadyLogin and clicks the button,
 * which only records an intent to Activity_LoggingIn. The test then builds that activity from the
 * intent, idles the main looper until it finishes, and reads the screen it started next.
 * saveSession writes a stored session straight into the app's preferences, so the restore and
 * logout paths can run without any network call.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.login.Activity_LoggingIn;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Robolectric supplies the Android framework, so activities are built and driven inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The same JSON is the get_academies answer and the stored newAcademiesJson; the tests expect
     * the academy's name, "Harbor Academy", as Home's toolbar title.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[{\"id\":7,\"name\":\"Harbor Academy\"}],"
            + "\"language_code\":\"en_US\",\"hasUnreadNotifications\":false,\"translations\":{}}";

    /**
     * JUnit 4 creates a new instance for each test method, so each test gets a fresh server and an
     * empty answers map.
     */
    private final LmsServer lms = new LmsServer();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // start() sets AppUtils.baseUrl, so it has to run before any activity makes a request.
        lms.start();
        prefs = AppUtils.getPrefs(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // stop() waits for background tasks and idles the main looper on both sides of the
        // shutdown, so late results do not reach the next test.
        lms.stop();
    }

    /** Types the credentials and presses Sign in; returns the screen that the sign-in ends on. */
    private Intent signIn(String email, String password) throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_external_button).performClick();
        // Under Robolectric a started activity is only recorded; getNextStartedActivity returns
        // that intent and removes it.
        Intent loggingIn = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_LoggingIn.class.getName(), loggingIn.getComponent().getClassName());
        // Building from the intent hands its extras to Activity_LoggingIn.
        Activity activity = Robolectric.buildActivity(Activity_LoggingIn.class, loggingIn).setup().get();
        // Idles the main looper every 10 ms until the activity finishes, and fails with "timed
        // out" after 30 s.
        LmsServer.await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void saveSession(Date lastLogin) {
        // "kk" writes hours as 1 to 24, in GMT, which is the form kept under "lastlogin".
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // apply() writes to disk in the background, but the in-memory values are visible at once
        // to the activity built next.
        prefs.edit().putString("userid", "42").putString("lastlogin", gmt.format(lastLogin)).putString("jwttoken", "t1")
                .putString("jwtrefresh", "r1").putString("newAcademiesJson", ACADEMIES).apply();
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        assertNotNull(login.findViewById(R.id.email));
        // With both fields empty, the button starts out disabled.
        assertFalse(login.findViewById(R.id.login_external_button).isEnabled());
    }

    @Test
    public void signInReachesHomeWithTheAcademy() throws Exception {
        // The key "/" matches the token POST exactly, because the root path carries no action;
        // each answer() returns the server, so the calls chain.
        lms.answer("/", "{\"token\":\"t1\",\"refresh_token\":\"r1\"}").answer("/api/v2/auth/me", "{\"id\":42}")
                .answer("/mobile/login.php?action=get_academies", ACADEMIES);
        Intent next = signIn("ann@example.com", "secret1");

        assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
        RecordedRequest login = lms.last("/");
        assertEquals("POST", login.getMethod());
        // The form is URL-encoded, so the '@' in the email is sent as %40.
        String form = login.getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=ann%40example.com"));
        // The token "t1" from the "/" answer has to come back as the bearer header on the profile
        // call.
        assertEquals("Bearer t1", lms.last("/api/v2/auth/me").getHeader("Authorization"));
        assertEquals("42", prefs.getString("userid", null));
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class, next).setup().get();
        assertEquals("Harbor Academy", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void refusedSignInReturnsToTheLoginScreen() throws Exception {
        // Only "/" is answered, so any other call would get LmsServer's default 404.
        lms.answer("/", 401, "{\"message\":\"Invalid credentials\"}");
        Intent next = signIn("ann@example.com", "wrong-password");

        assertEquals(Activity_UKGReadyLogin.class.getName(), next.getComponent().getClassName());
        // The refusal sends the user back to the login screen with showloginfailed set; building
        // that screen then shows the message_login_expired toast.
        assertTrue(next.getBooleanExtra("showloginfailed", false));
        Robolectric.buildActivity(Activity_UKGReadyLogin.class, next).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_login_expired), ShadowToast.getTextOfLatestToast());
        // A refused sign-in must leave no user id stored.
        assertNull(prefs.getString("userid", null));
    }

    @Test
    public void shortPasswordKeepsSignInDisabled() {
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        Button signIn = login.findViewById(R.id.login_external_button);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("12345");
        // A 5-character password keeps the button disabled; 6 characters enable it.
        assertFalse(signIn.isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void savedSessionOpensHomeDirectly() {
        // A lastlogin of now lets the login screen go straight to Home, without starting
        // Activity_LoggingIn.
        saveSession(new Date());
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        assertEquals(Activity_Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void sessionOlderThanTwoHoursSignsInAgain() {
        // 3 × 3600 × 1000 = 10,800,000 ms, a last login three hours back.
        saveSession(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L));
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_LoggingIn.class.getName(), next.getComponent().getClassName());
        // An expired session goes to Activity_LoggingIn with the "light" extra set, instead of to
        // Home.
        assertTrue(next.getBooleanExtra("light", false));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() {
        saveSession(new Date());
        // Creating the logout activity alone clears the session and starts the login screen.
        Activity_Logout logout = Robolectric.buildActivity(Activity_Logout.class).setup().get();
        assertEquals(Activity_UKGReadyLogin.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs.getString("userid", null));
        assertFalse(AppUtils.canRestoreSession(logout));
    }
}
