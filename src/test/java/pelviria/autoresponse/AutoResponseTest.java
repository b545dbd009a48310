/*
 * Robolectric tests of AutoResponseFragment inside ToolbarHost, against LmsServer. setUp stores a
 * signed-in session (user 42, token t1, academy 7) and clears the app's session cache. show() adds
 * the fragment and waits until its progress layout is gone. The first test checks that the load
 * fills the form and that saving posts every field and closes the host. The second checks that a
 * failed load hides the form, and that a form missing required fields marks them and posts
 * nothing.
 */
package pelviria.autoresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ToolbarHost;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AutoResponseTest {

    /**
     * A GET to this path carries its action in the query, but the save is a POST with the action
     * in the form body.
     */
    private static final String MAILBOX = "/mobile/mailbox.php";
    /** 2026-01-01 00:00 UTC. */
    private static final long FIRST_DAY = 1767225600L;

    /**
     * Each test gets its own server, because JUnit 4 creates a new instance per test method.
     */
    private final LmsServer lms = new LmsServer();
    private ToolbarHost host;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // commit() writes synchronously, so the values are stored before the session cache is
        // cleared and before the fragment loads.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private void show() throws Exception {
        host = Robolectric.buildActivity(ToolbarHost.class).setup().get();
        // commitNow() attaches the fragment at once; the 7 passed here is the academyId expected
        // on the requests.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, AutoResponseFragment.newInstance(7)).commitNow();
        // The progress layout goes away after both a successful and a failed load, which is why
        // both tests can wait on it.
        LmsServer.await(() -> host.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void automatedResponseLoadsAndSaves() throws Exception {
        // firstDay is in epoch seconds, and lastDay 0 is shown as "No last day".
        lms.answer(MAILBOX + "?action=getAutomatedResponse", "{\"data\":{\"enabled\":1,\"firstDay\":" + FIRST_DAY
                + ",\"lastDay\":0,\"message\":\"Back on Monday\",\"subject\":\"Out of office\"}}");
        show();

        // The load request's query carries the academy id 7 from newInstance and the user id 42
        // from the stored session.
        HttpUrl load = lms.last(MAILBOX).getRequestUrl();
        assertEquals("7", load.queryParameter("academyId"));
        assertEquals("42", load.queryParameter("userId"));
        assertTrue(((Switch) host.findViewById(R.id.enabled_switch)).isChecked());
        assertEquals(View.VISIBLE, host.findViewById(R.id.content_layout).getVisibility());
        assertEquals("Out of office", text(R.id.subject_edit));
        assertEquals("Back on Monday", text(R.id.message_edit));
        assertEquals("No last day", text(R.id.last_day_value));

        // LmsServer only reads the action from the query, so the save POST has the key
        // "/mobile/mailbox.php" and matches this answer.
        lms.answer(MAILBOX, "{}");
        ((EditText) host.findViewById(R.id.subject_edit)).setText("Away this week");
        host.findViewById(R.id.save_button).performClick();
        // After a successful save the host activity finishes.
        LmsServer.await(host::isFinishing);

        RecordedRequest save = lms.last(MAILBOX);
        assertEquals("POST", save.getMethod());
        // Prefixing the body with a dummy URL lets HttpUrl decode the form pairs, including
        // bracketed names such as data[enabled].
        HttpUrl form = HttpUrl.get("https://form.example/?" + save.getBody().readUtf8());
        assertEquals("saveAutomatedResponse", form.queryParameter("action"));
        assertEquals("7", form.queryParameter("academyId"));
        assertEquals("42", form.queryParameter("userId"));
        assertEquals("1", form.queryParameter("data[enabled]"));
        // The first and last days are posted unchanged from the load, as FIRST_DAY and 0.
        assertEquals(String.valueOf(FIRST_DAY), form.queryParameter("data[firstDay]"));
        assertEquals("0", form.queryParameter("data[lastDay]"));
        assertEquals("Away this week", form.queryParameter("data[subject]"));
        assertEquals("Back on Monday", form.queryParameter("data[message]"));
    }

    @Test
    public void aFailedLoadOrAnIncompleteFormSavesNothing() throws Exception {
        // A 500 with a body that is not JSON makes the load fail.
        lms.answer(MAILBOX + "?action=getAutomatedResponse", 500, "unreadable");
        show();
        assertEquals(View.GONE, host.findViewById(R.id.form_layout).getVisibility());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // Turned on without a first day or a subject: both are marked and nothing is sent.
        lms.answer(MAILBOX + "?action=getAutomatedResponse", "{\"data\":{\"enabled\":1,\"firstDay\":0,\"lastDay\":0,\"message\":\"Back soon\",\"subject\":\"\"}}");
        // A new host and fragment are built and loaded again; the host field now refers to the new
        // activity.
        show();
        host.findViewById(R.id.save_button).performClick();
        // The condition is true at once, so this idles the main looper a single time, letting the
        // click's posted work run.
        LmsServer.await(() -> true);
        // getCreatedFromResId tells which drawable resource the background came from, here the
        // error background.
        assertEquals(R.drawable.field_background_error, shadowOf(host.findViewById(R.id.first_day_value).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.field_background_error, shadowOf(host.findViewById(R.id.subject_edit).getBackground()).getCreatedFromResId());
        // The whole test, failed load included, must not have sent any POST.
        assertNull(lms.received.stream().filter(r -> r.getMethod().equals("POST")).findFirst().orElse(null));
        // A save that was refused keeps the screen open.
        assertFalse(host.isFinishing());
    }
}
