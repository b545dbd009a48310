/*
 * Calls HttpHelper.INSTANCE directly against LmsServer and inspects the recorded requests in order
 * through lms.received. It covers auth headers, body encoding, the single token refresh on 401 and
 * the logout path when refresh fails. setUp seeds userid, jwttoken and jwtrefresh, which the
 * helper sends as User-ID, the bearer token and refresh_token. Refresh and revoke go to the root
 * path, which is why those answers are keyed on "/".
 */
package core.schoox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;

import miraro.pelviria.Activity_UKGReadyLogin;
import miraro.pelviria.LmsServer;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private final LmsServer lms = new LmsServer();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        lms.start();
        prefs = AppUtils.getPrefs(RuntimeEnvironment.getApplication());
        // apply writes memory at once, so the helper sees these values before any request.
        prefs.edit().putString("userid", "42").putString("jwttoken", "t1").putString("jwtrefresh", "r1").apply();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void requestsCarryTheBearerTokenAndTheirBodies() throws Exception {
        lms.answer("/api/v2/items", "{\"ok\":true}");
        HashMap<String, Object> form = new HashMap<>();
        form.put("name", "Ann");
        // An array value becomes one form pair per element, giving tags=a&tags=b in the POST body.
        form.put("tags", new String[]{"a", "b"});

        // The GET uses the server's own URL while the others build on AppUtils.baseUrl; all four
        // reach the same server and are recorded.
        assertEquals("{\"ok\":true}", HttpHelper.INSTANCE.doGetRequest(lms.server.url("/api/v2/items").toString(), true));
        HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "api/v2/items", HttpHelper.TYPE_FORM, form, null, true);
        HttpHelper.INSTANCE.doPutRequest(AppUtils.baseUrl + "api/v2/items", HttpHelper.TYPE_JSON, null, "{\"id\":3}", true);
        HttpHelper.INSTANCE.doDeleteRequest(AppUtils.baseUrl + "api/v2/items", true);

        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        // Each helper call blocks until its answer, so received index i matches the order the
        // calls were made.
        for (int i = 0; i < 4; i++) {
            RecordedRequest request = lms.received.get(i);
            assertEquals(methods[i], request.getMethod());
            assertEquals("Bearer t1", request.getHeader("Authorization"));
            assertEquals("42", request.getHeader("User-ID"));
        }
        assertEquals("name=Ann&tags=a&tags=b", lms.received.get(1).getBody().readUtf8());
        assertEquals("{\"id\":3}", lms.received.get(2).getBody().readUtf8());
    }

    @Test
    public void unauthorizedRefreshesTheTokenOnceAndRetries() throws Exception {
        // answer returns the server so replies chain; since the items path keeps answering 401,
        // exactly three requests (call, refresh, retry) show the helper refreshes once and does
        // not loop.
        lms.answer("/api/v2/items", 401, "{}").answer("/", "{\"token\":\"t2\",\"refresh_token\":\"r2\"}");

        HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "api/v2/items", true);

        assertEquals(3, lms.received.size());
        String refresh = lms.received.get(1).getBody().readUtf8();
        assertTrue(refresh, refresh.contains("grant_type=refresh_token") && refresh.contains("refresh_token=r1"));
        assertEquals("Bearer t2", lms.received.get(2).getHeader("Authorization"));
        // The new refresh token is persisted, so a later refresh would send r2.
        assertEquals("r2", prefs.getString("jwtrefresh", null));
    }

    @Test
    public void failedRefreshEndsTheSessionOnTheLoginScreen() {
        // The refresh answers 400, so no token is gained and the helper returns null after ending
        // the session.
        lms.answer("/api/v2/items", 401, "{}").answer("/", 400, "{\"message\":\"expired\"}");

        assertNull(HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "api/v2/items", true));

        assertTrue(AppUtils.loggedOut);
        // Logging out clears the stored user id.
        assertNull(prefs.getString("userid", null));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_UKGReadyLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showloginfailed", false));
    }

    @Test
    public void revokeTokensSendsBothTokens() throws Exception {
        // revokeTokens reports true for this 200 answer with an empty JSON object.
        lms.answer("/", "{}");
        assertTrue(HttpHelper.INSTANCE.revokeTokens());
        RecordedRequest revoke = lms.last("/");
        assertEquals("DELETE", revoke.getMethod());
        // Both seeded tokens go as one JSON body on a DELETE.
        assertEquals("{\"token\":\"t1\",\"refresh_token\":\"r1\"}", revoke.getBody().readUtf8());
    }
}
