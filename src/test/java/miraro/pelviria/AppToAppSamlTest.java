package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import core.pelviria.utils.AppUtils;
import core.schoox.login.Activity_LoggingIn;

@RunWith(RobolectricTestRunner.class)
public class AppToAppSamlTest {

    @Test
    public void tokenAddressStoresTheSsoSessionAndSignsIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pelviria://saml?url=" + Uri.encode("https://idp.example/start")));
        Activity_AppToAppSaml saml = Robolectric.buildActivity(Activity_AppToAppSaml.class, link).setup().get();
        WebView web = saml.findViewById(R.id.web);
        assertEquals("https://idp.example/start", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.lms.example/sso/api.php?token=abc&acadId=7&path=home"));
        SharedPreferences prefs = AppUtils.getPrefs(saml);
        assertEquals("abc", prefs.getString("ssotoken", null));
        assertEquals("7", prefs.getString("ssoacademyid", null));
        assertEquals("https://app.lms.example/home", prefs.getString("ssopath", null));
        assertEquals(1, AppUtils.getLoginWay(saml));
        assertTrue(prefs.getBoolean("auto_logout", false));
        assertEquals(Activity_LoggingIn.class.getName(), shadowOf(saml).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urlExtraSurvivesRecreation() {
        Intent intent = new Intent().putExtra("url", "https://idp.example/start");
        ActivityController<Activity_AppToAppSaml> controller = Robolectric.buildActivity(Activity_AppToAppSaml.class, intent).setup();
        controller.recreate();
        WebView web = controller.get().findViewById(R.id.web);
        assertEquals("https://idp.example/start", shadowOf(web).getLastLoadedUrl());
    }
}
