/*
 * Tests the two-factor repository calls. Each returns LiveData that first emits a loading
 * FileEntry with enabled true, then one answer: a parsed result, or a FileEntry for a plain or
 * failed reply. answerOf observes both emissions and returns the second. post builds the request
 * object: the serviceURL to call and the param object sent as its body. The tests check parsing,
 * method, body, query and the bearer header.
 */
package twofactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import miraro.pelviria.LmsServer;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorRepositoryTest {

    /**
     * Written with a leading slash for the server; substring(1) gives the relative form that the
     * options links use as serviceURL.
     */
    private static final String CODE = "/api/v2/two-factor-authentication/code";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // The stored token is what the Authorization header carries, as "Bearer t1".
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("jwttoken", "t1").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Observes the call's LiveData on the main looper until the loading entry and the answer came; returns the answer. */
    private static <T> T answerOf(LiveData data) throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        // observeForever must run on the main thread, which Robolectric's test thread is; every
        // emission is appended in order.
        data.observeForever(seen::add);
        LmsServer.await(() -> seen.size() == 2);
        // The first emission must be the loading marker, an enabled FileEntry; the unchecked cast
        // then trusts the caller's expected type.
        assertTrue(((FileEntry) seen.get(0)).getEnabled());
        return (T) seen.get(1);
    }

    private static JSONObject post(String serviceUrl, String param) throws Exception {
        // The param string is parsed into a nested object; the tests expect it posted back as
        // exactly that text.
        return new JSONObject().put("serviceURL", serviceUrl).put("param", new JSONObject(param));
    }

    @Test
    public void optionsGiveTheTwoFactorLinks() throws Exception {
        // Each link is nested under _embedded, either as _links.show.href or as
        // _actions.<name>.url, and maps to one getter on the settings.
        lms.answer("/api/v2/two-factor-authentication/options", "{\"message\":\"Choose a method\",\"_embedded\":{"
                + "\"settings\":{\"_links\":{\"show\":{\"href\":\"api/v2/two-factor-authentication/settings\"}}},"
                + "\"notifications\":{\"_actions\":{\"send-email\":{\"url\":\"api/v2/two-factor-authentication/email\"}}},"
                + "\"code\":{\"_actions\":{\"validate-code\":{\"url\":\"api/v2/two-factor-authentication/code\"}}},"
                + "\"trusted-devices\":{\"_actions\":{\"store\":{\"url\":\"api/v2/two-factor-authentication/devices\"}}}}}");
        TwoFactorSettings settings = answerOf(TwoFactorRepository.getOptions());

        assertEquals("Choose a method", settings.getName());
        assertEquals("api/v2/two-factor-authentication/settings", settings.getSettingsUrl());
        assertEquals("api/v2/two-factor-authentication/email", settings.getSendEmailUrl());
        assertEquals("api/v2/two-factor-authentication/code", settings.getValidateCodeUrl());
        assertEquals("api/v2/two-factor-authentication/devices", settings.getTrustedDevicesUrl());
        assertEquals("Bearer t1", lms.last("/api/v2/two-factor-authentication/options").getHeader("Authorization"));
    }

    @Test
    public void methodStatusTellsWhichMethodsAreOn() throws Exception {
        lms.answer("/api/v2/two-factor-authentication/settings", "{\"authenticatorAppMethodStatus\":true,\"emailMethodStatus\":false}");
        // A plain map carries only the serviceURL; the request adds a fields query naming both
        // method statuses.
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", "api/v2/two-factor-authentication/settings");
        MethodStatus status = answerOf(TwoFactorRepository.getMethodStatus(params));

        assertTrue(status.isAuthenticatorAppEnabled());
        assertFalse(status.isEmailEnabled());
        assertEquals("authenticatorAppMethodStatus,emailMethodStatus",
                lms.last("/api/v2/two-factor-authentication/settings").getRequestUrl().queryParameter("fields"));
    }

    @Test
    public void sendCodePostsTheParamAndGivesTheMessage() throws Exception {
        // The reply's message is exposed through getName.
        lms.answer("/api/v2/two-factor-authentication/email", "{\"message\":\"Code sent to a***@example.com\",\"blocked\":false}");
        SendCodeResult sent = answerOf(TwoFactorRepository.sendCode(post("api/v2/two-factor-authentication/email", "{\"userId\":42}")));

        assertEquals("Code sent to a***@example.com", sent.getName());
        RecordedRequest request = lms.last("/api/v2/two-factor-authentication/email");
        assertEquals("POST", request.getMethod());
        assertEquals("{\"userId\":42}", request.getBody().readUtf8());
    }

    @Test
    public void validateCodeTellsValidWrongAndBlocked() throws Exception {
        // Three replies cover the three outcomes: valid, wrong and blocked, each read from the
        // valid and blocked flags.
        lms.answer(CODE, "{\"valid\":true,\"blocked\":false}");
        ValidationResult valid = answerOf(TwoFactorRepository.validateCode(post(CODE.substring(1), "{\"code\":\"123456\"}")));
        assertTrue(valid.isValid() && !valid.isBlocked());
        assertEquals("{\"code\":\"123456\"}", lms.last(CODE).getBody().readUtf8());

        lms.answer(CODE, "{\"valid\":false,\"blocked\":false}");
        ValidationResult wrong = answerOf(TwoFactorRepository.validateCode(post(CODE.substring(1), "{\"code\":\"000000\"}")));
        assertTrue(!wrong.isValid() && !wrong.isBlocked());

        lms.answer(CODE, "{\"valid\":false,\"blocked\":true}");
        ValidationResult blocked = answerOf(TwoFactorRepository.validateCode(post(CODE.substring(1), "{\"code\":\"000000\"}")));
        assertTrue(!blocked.isValid() && blocked.isBlocked());
    }

    @Test
    public void removeTrustedDevicePostsTheParam() throws Exception {
        // An empty reply gives a FileEntry that is not enabled and has id 0, unlike the loading
        // marker.
        lms.answer("/api/v2/two-factor-authentication/devices", "{}");
        FileEntry done = answerOf(TwoFactorRepository.removeTrustedDevice(post("api/v2/two-factor-authentication/devices", "{\"deviceId\":\"d1\"}")));

        assertFalse(done.getEnabled());
        assertEquals(0, done.getId());
        assertEquals("{\"deviceId\":\"d1\"}", lms.last("/api/v2/two-factor-authentication/devices").getBody().readUtf8());
    }

    @Test
    public void serverErrorGivesTheErrorEntry() throws Exception {
        // A 500 status gives an error entry: not enabled, id -1000 and a fixed message.
        lms.answer("/api/v2/two-factor-authentication/options", 500, "Internal Server Error");
        FileEntry error = answerOf(TwoFactorRepository.getOptions());

        assertFalse(error.getEnabled());
        assertEquals(-1000, error.getId());
        assertEquals("Communication with server failed", error.getName());
    }
}
