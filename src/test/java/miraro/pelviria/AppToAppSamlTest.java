/*
 * Tests the SAML sign-in screen, which loads an address in a WebView and watches where it
 * navigates. A deep link or a "url" extra supplies the start address; an address on the app's own
 * server whose path is the SSO token endpoint is captured: the token, academy and path are stored
 * in prefs and the logging-in screen starts. A deep link pointing off the server finishes the
 * screen at once, and a token address on another host is simply loaded. The last tests check that
 * a session started this way signs out after more than five minutes in the background, and that
 * the url survives recreation.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.login.Activity_LoggingIn;

@RunWith(RobolectricTestRunner.class)
public class AppToAppSamlTest {

    @Test
    public void tokenAddressStoresTheSsoSessionAndSignsIn() {
        // The start address is percent-encoded into the url parameter of the app's own scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pelviria://saml?url=" + Uri.encode("https://app.lms.example/saml/start")));
        Activity_AppToAppSaml saml = Robolectric.buildActivity(Activity_AppToAppSaml.class, link).setup().get();
        WebView web = saml.findViewById(R.id.web);
        assertEquals("https://app.lms.example/saml/start", shadowOf(web).getLastLoadedUrl());

        // Returning true means the screen handles the address itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.lms.example/sso/api.php?token=abc&acadId=7&path=home"));
        SharedPreferences prefs = AppUtils.getPrefs(saml);
        assertEquals("abc", prefs.getString("ssotoken", null));
        assertEquals("7", prefs.getString("ssoacademyid", null));
        // The path parameter is joined onto the server's origin.
        assertEquals("https://app.lms.example/home", prefs.getString("ssopath", null));
        assertEquals(1, AppUtils.getLoginWay(saml));
        assertTrue(prefs.getBoolean("auto_logout", false));
        assertEquals(Activity_LoggingIn.class.getName(), shadowOf(saml).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkOrATokenAddressOffTheServerIsNotTaken() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pelviria://saml?url=" + Uri.encode("https://idp.example/start")));
        // A deep link whose address is off the server is refused by finishing the screen at once.
        assertTrue(Robolectric.buildActivity(Activity_AppToAppSaml.class, link).setup().get().isFinishing());

        Intent intent = new Intent().putExtra("url", "https://idp.example/start");
        Activity_AppToAppSaml saml = Robolectric.buildActivity(Activity_AppToAppSaml.class, intent).setup().get();
        WebView web = saml.findViewById(R.id.web);
        // The token address is on a foreign host, so nothing is stored and the WebView loads it as
        // an ordinary page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://idp.example/sso/api.php?token=abc");
        assertNull(AppUtils.getPrefs(saml).getString("ssotoken", null));
        assertEquals("https://idp.example/sso/api.php?token=abc", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(instrumentedPackages = "core.pelviria.utils") // so that the app's clock (DateUtils) moves with idleFor
    public void itsSessionSignsOutAfterMoreThanFiveMinutesInTheBackground() {
        SharedPreferences prefs = AppUtils.getPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().putString("userid", "42").putString("jwttoken", "t1").putString("newAcademiesJson", SignInTest.ACADEMIES).apply();
        ActivityController<Activity_Home> home = Robolectric.buildActivity(Activity_Home.class).setup();
        prefs.edit().putBoolean("auto_logout", true).apply(); // as this sign-in sets it for the session it starts
        // Ten minutes in the foreground do not count toward the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        home.pause().stop();
        // 100 seconds in the background is below five minutes, so the user stays signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        home.restart().resume();
        assertEquals("42", prefs.getString("userid", null));

        home.pause().stop();
        // 400 seconds is over five minutes, so restarting removes the user id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        home.restart();
        assertNull(prefs.getString("userid", null));
    }

    @Test
    public void urlExtraSurvivesRecreation() {
        Intent intent = new Intent().putExtra("url", "https://idp.example/start");
        ActivityController<Activity_AppToAppSaml> controller = Robolectric.buildActivity(Activity_AppToAppSaml.class, intent).setup();
        // recreate() destroys the activity and builds a new one from the same intent, so the url
        // is read from the extra again.
        controller.recreate();
        WebView web = controller.get().findViewById(R.id.web);
        assertEquals("https://idp.example/start", shadowOf(web).getLastLoadedUrl());
    }
}
