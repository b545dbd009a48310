/*
 * Drives the event waiting-list screen against a local stub server and checks what it sends and
 * shows. Each test starts from the same state: setUp seeds the login preferences, stubs a
 * two-member first page and an empty page at offset 2, launches the screen for event 31, and waits
 * until both rows are bound. The tests then act on the screen and wait on a later request or view
 * change. Helpers read back the last list request's form body or the query of a given action,
 * because list pages and member actions carry their parameters in different places.
 */
package core.pelviria.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import core.pelviria.utils.AppUtils;
import core.schoox.profile.Activity_Profile;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class WaitingListTest {

    /**
     * Every list page and every member action goes to this one path, so stubs tell them apart by
     * the query appended to it.
     */
    static final String ACTIONS = "/academies/panel/event/live/actions.php";

    private final LmsServer lms = new LmsServer();
    private Activity_WaitingList screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        lms.start();
        // Academy 7 comes back as academyId=7 in the list form and in the massApprove query.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"canViewProfiles\":true},"
                        + "\"language_code\":\"en_US\"}").apply();
        // The flag is static, so it is set before each launch rather than left at whatever an
        // earlier test made it.
        AppUtils.loggedOut = false;
        // The bare-path stub serves the first page; tests later swap it out to change what the
        // list receives next.
        lms.answer(ACTIONS, "{\"members\":[{\"userId\":5,\"firstname\":\"Ann\",\"lastname\":\"Lee\",\"showApprove\":true},"
                + "{\"userId\":6,\"firstname\":\"Bo\",\"lastname\":\"Diaz\",\"showApprove\":false}]}");
        lms.answer(ACTIONS + "?action=getWaitListUsers&offset=2", "{\"members\":[]}");
        // The event_id of 31 shows up as masterId and eventId in requests; course_connected of -1
        // goes with the massApprove query that carries no courseId.
        Intent intent = new Intent().putExtra("event_id", 31L).putExtra("event_type", 0).putExtra("course_connected", -1L);
        screen = Robolectric.buildActivity(Activity_WaitingList.class, intent).setup().get();
        list = screen.findViewById(R.id.registrants_recycler);
        // Waiting for the offset=2 request as well as two rows means the empty second page has
        // been fetched and has added nothing, so each test begins with exactly Ann and Bo.
        LmsServer.await(() -> list.getChildCount() == 2 && listRequest().contains("offset=2") && list.getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private String listRequest() {
        // Reading a clone leaves the recorded body unread, so this helper can be polled again and
        // again in await conditions.
        return lms.last(ACTIONS).getBody().clone().readUtf8();
    }

    /** The query of the last request with the action in its query (the list's pages send theirs in the form). */
    private String query(String action) {
        // Walks from the newest request backwards, so the most recent matching action wins.
        for (int i = lms.received.size() - 1; i >= 0; i--) {
            String query = lms.received.get(i).getRequestUrl().query();
            if (query != null && query.contains("action=" + action)) return query;
        }
        // Null means no request carried that action in its query.
        return null;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsPagesSearchesAndSorts() throws Exception {
        // The first recorded request is the first page load, sent with offset 0 and ascending
        // order.
        String form = lms.received.get(0).getBody().clone().readUtf8();
        assertTrue(form, form.contains("action=getWaitListUsers") && form.contains("masterId=31") && form.contains("offset=0")
                && form.contains("reverse=false") && form.contains("academyId=7"));
        assertEquals("2 Registrants", text(R.id.count_text));
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.memberName)).getText().toString());

        // No one matches the search.
        lms.answer(ACTIONS, "{\"members\":[]}");
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("forklift");
        // The delayed search runs only once the wall clock has passed the last keystroke's second.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LmsServer.await(() -> listRequest().contains("search=forklift"));
        // A new search starts paging again from offset 0.
        assertTrue(listRequest().contains("offset=0"));

        screen.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing descending alphabetical order and applying it sends reverse=true; the stub
        // still answers with no members, so the empty layout appears.
        click(dialog, "Alphabetical \u2193");
        click(dialog, "Apply");
        LmsServer.await(() -> listRequest().contains("reverse=true"));
        LmsServer.await(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    private static void click(Dialog dialog, String text) {
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void approvingAndDecliningOneRemovesIt() throws Exception {
        // A status of "0" counts as success, so the removed member drops out and the count falls
        // from 2 to 1.
        lms.answer(ACTIONS + "?action=removeUserFromWaitList", "{\"status\":\"0\"}");
        // With one member left, the page at offset 1 is stubbed empty so no further rows can
        // arrive.
        lms.answer(ACTIONS + "?action=getWaitListUsers&offset=1", "{\"members\":[]}");
        list.getChildAt(0).findViewById(R.id.approveButton).performClick();
        LmsServer.await(() -> "1 Registrants".equals(text(R.id.count_text)));
        String approve = query("removeUserFromWaitList");
        // Approving Ann (userId 5) sends no refuse parameter; declining is told apart only by
        // refuse=1.
        assertTrue(approve, approve.contains("userId=5&eventId=31") && !approve.contains("refuse"));

        // After Ann's removal the first row is Bo, userId 6.
        list.getChildAt(0).findViewById(R.id.declineButton).performClick();
        LmsServer.await(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(query("removeUserFromWaitList").contains("userId=6&eventId=31&refuse=1"));
        assertEquals("No Registrants to show", text(R.id.empty_text));
    }

    @Test
    public void approveAllClearsTheListOnlyWhenTheServerAgrees() throws Exception {
        // A status of "1" means the server refused, so the list must keep both members.
        lms.answer(ACTIONS + "?action=massDecline", "{\"status\":\"1\"}");
        screen.findViewById(R.id.decline_all_button).performClick();
        LmsServer.await(() -> lms.last(ACTIONS).getRequestUrl().query().contains("action=massDecline"));
        // Runs any pending main-thread work so a wrongly cleared list would show up before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Registrants", text(R.id.count_text));

        lms.answer(ACTIONS + "?action=massApprove", "{\"status\":\"0\"}");
        screen.findViewById(R.id.approve_all_button).performClick();
        LmsServer.await(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        String query = lms.last(ACTIONS).getRequestUrl().query();
        // The query must carry academy 7 and event 31 but no courseId, matching course_connected
        // of -1.
        assertTrue(query, query.contains("action=massApprove&academyId=7&masterId=31") && !query.contains("courseId"));
    }

    @Test
    public void tappingAnAvatarOpensTheProfile() {
        // Row 1 is Bo, so the profile screen should open for userId 6.
        list.getChildAt(1).findViewById(R.id.memberAvatar).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(6L, profile.getLongExtra("userId", 0));
        // A second null start shows the tap opened exactly one screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
