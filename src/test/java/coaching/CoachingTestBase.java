/*
 * Shared setup for the coaching tests. Before each test it sets the default time zone to UTC,
 * starts the LmsServer, clears the logged-out flag, and writes preferences for user 42 with a
 * token and an academy 7 that has coaching enabled. After each test it stops the server.
 * Subclasses build paths from C, build session JSON with session(), and wait on conditions with
 * await().
 */
package coaching;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.utils.AppUtils;

import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import miraro.pelviria.LmsServer;

/** A signed-in coach (user 42) of academy 7, against the stand-in server. */
public abstract class CoachingTestBase {

    /**
     * The academy id in this prefix matches the id 7 written to the preferences in setUp.
     */
    public static final String C = "/api/v2/coaching/academies/7";

    public final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        // Set first, so that the times written in session JSON and by month() mean the same
        // instant to the app.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"coaching\":{\"enabled\":true}},"
                        + "\"language_code\":\"en_US\",\"googleAPIKey\":\"k1\"}").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Waits for background requests and lets frames pass until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each check first idles the main looper for 20 ms, so posted callbacks and frames run
        // between checks.
        LmsServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A session of the sessions list, with its event's start and end. */
    public static String session(long id, String topic, String start, String end) {
        // The topic id is always 3, whatever title is passed in. The coach is user 42, the
        // signed-in user, and the coachee is user 51.
        return "{\"id\":" + id + ",\"_embedded\":{\"topic\":{\"id\":3,\"title\":\"" + topic + "\"},\"event\":{\"start\":\"" + start
                + "\",\"end\":\"" + end + "\"},\"coaches\":[{\"user\":{\"id\":42,\"firstName\":\"Ann\",\"lastName\":\"Coach\"}}],"
                + "\"coachees\":[{\"user\":{\"id\":51,\"firstName\":\"Ben\",\"lastName\":\"Lee\"}}]}}";
    }
}
