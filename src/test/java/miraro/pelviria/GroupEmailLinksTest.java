/*
 * Robolectric tests for the group email links: each test opens an email activity on a link URL,
 * waits for it to finish, and checks the component and extras of the screen it started. Before
 * each test, the embedded LmsServer is started and shared preferences are seeded with a logged-in
 * session and the current academy. After each test, the server is stopped. The group card request
 * is stubbed with `lms.answer` before each link is opened, and the stub decides which screen
 * opens. A group error leaves the activity open with an error dialog and starts no screen.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.groups.Activity_GroupCard;
import core.pelviria.groups.Activity_PendingRequests;
import core.pelviria.groups.GroupModel;
import core.pelviria.utils.AppUtils;
import core.schoox.emails.Activity_EmailBase;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailGroupRequests;
import core.schoox.emails.Activity_EmailWallPost;

@RunWith(RobolectricTestRunner.class)
public class GroupEmailLinksTest {

    /**
     * Used as both the current academy and the only entry of `academiesList` in the seeded
     * preferences, with id 7 matching the `acadId` in every link.
     */
    private static final String ACADEMY = "{\"id\":7,\"name\":\"Harbor Academy\",\"groupsEnabled\":true}";
    /**
     * Path and action under which group card answers are stubbed; the request itself is checked
     * later only by its `/mobile/groups.php` path.
     */
    private static final String CARD = "/mobile/groups.php?action=get_group_card";
    /**
     * A group answer without `isMember`; with it, the first link opens the group card itself.
     */
    private static final String GROUP = "{\"group\":{\"id\":5,\"name\":\"Safety Crew\",\"owner\":{\"name\":\"Ann Lee\"}}}";
    /**
     * Same group with `isMember` true; with it, links carrying `discussion_id` or `stream` lead to
     * the discussion or the wall post.
     */
    private static final String MEMBER = "{\"group\":{\"id\":5,\"name\":\"Safety Crew\",\"isMember\":true}}";

    /**
     * JUnit 4 creates a new test instance for each test method, so every test gets its own server.
     */
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // `loggedOut` is a static flag, so it is reset before every test rather than left to
        // whatever a previous test set.
        AppUtils.loggedOut = false;
        // User 42 with token t1, plus the academy JSON that the email activities read for the
        // academy and language.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":" + ACADEMY + ",\"academiesList\":[" + ACADEMY + "],"
                        + "\"language_code\":\"en_US\",\"translations\":{}}").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Activity_EmailBase open(Class<? extends Activity_EmailBase> type, String path) {
        // `setup()` runs the activity through create, start and resume, so the link is handled
        // before this returns.
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.lms.example" + path))).setup().get();
    }

    /** Opens the link and returns the screen it leads to. */
    private Intent follow(Class<? extends Activity_EmailBase> type, String path) throws Exception {
        // The activity is expected to finish once it has started its target, so waiting for
        // `isFinishing` also waits for the server round trip.
        Activity email = open(type, path);
        LmsServer.await(email::isFinishing);
        return shadowOf(email).getNextStartedActivity();
    }

    /**
     * The `opened` intent must be non-null; a link that started nothing fails here with a
     * NullPointerException.
     */
    private static void assertOpens(Class<?> target, Intent opened) {
        assertEquals(target.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void groupLinksOpenTheCardItsDiscussionOrPostAndTheRequests() throws Exception {
        lms.answer(CARD, GROUP);
        Intent card = follow(Activity_EmailGroupCard.class, "/group_card?group_id=5&acadId=7&discussionId=9");
        // The link's `group_id=5` must reach the server as the `groupId` query parameter.
        assertEquals("5", lms.last("/mobile/groups.php").getRequestUrl().queryParameter("groupId"));
        assertOpens(Activity_GroupCard.class, card);
        // The `group` extra carries the parsed `GroupModel`, whose name comes from the stubbed
        // GROUP body.
        assertEquals("Safety Crew", ((GroupModel) card.getSerializableExtra("group")).getInfo().getName());
        assertEquals(7, card.getIntExtra("acadId", 0));

        // Re-stubbing replaces the card answer for the links that follow, including the requests
        // link.
        lms.answer(CARD, MEMBER);
        Intent discussion = follow(Activity_EmailGroupCard.class, "/group_card?group_id=5&acadId=7&discussion_id=9&stream=11");
        assertOpens(Activity_EmailDiscussion.class, discussion);
        assertEquals(5, discussion.getIntExtra("group_id", 0));
        assertEquals(9, discussion.getIntExtra("discussion_id", 0));
        // Without a discussion id, `stream=11` leads to the wall post, flagged as a group post.
        Intent post = follow(Activity_EmailGroupCard.class, "/group_card?group_id=5&acadId=7&stream=11");
        assertOpens(Activity_EmailWallPost.class, post);
        assertEquals(11, post.getIntExtra("stream", 0));
        assertTrue(post.getBooleanExtra("isGroup", false));

        Intent requests = follow(Activity_EmailGroupRequests.class, "/group_requests?group_id=5");
        assertOpens(Activity_PendingRequests.class, requests);
        assertEquals(5, requests.getIntExtra("groupId", 0));
    }

    @Test
    public void aDeletedGroupIsExplained() throws Exception {
        // An error body in place of a group; both email types below react to it the same way.
        lms.answer(CARD, "{\"error\":\"Invalid Group ID\"}");
        for (Class<? extends Activity_EmailBase> type : new Class[]{Activity_EmailGroupCard.class, Activity_EmailGroupRequests.class}) {
            // Both types are opened with the group card path; the requests activity is expected to
            // show the same error.
            Activity_EmailBase link = open(type, "/group_card?group_id=8&acadId=7");
            // A failed link leaves the activity open, so the wait is for the tagged dialog rather
            // than for `isFinishing`.
            LmsServer.await(() -> link.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
            DialogFragment dialog = (DialogFragment) link.getSupportFragmentManager().findFragmentByTag("errorDialog");
            assertEquals("This group has been deleted by the Admin", ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(link).getNextStartedActivity());
        }
    }
}
