/*
 * Drives the discussion comments screen under Robolectric against a local LmsServer. The tests
 * check what the screen shows and the JSON bodies it POSTs to the discussion board path. Each test
 * sets the server replies first, then opens the screen through open(), which waits until rows are
 * bound and the view-count POST has arrived. Before each user action the reply for the bare board
 * path is set again, so the next POST gets the answer that action expects. posted() then reads
 * back the body of the latest POST to check what was sent.
 */
package core.pelviria.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * One path serves both kinds of request: the listing GETs carry their action as a query
     * parameter, matched by answers keyed on BOARD plus "?action=...", while the POSTs carry their
     * action inside the JSON body and are answered on the bare path.
     */
    private static final String BOARD = "/mobile/discussionBoard.php";
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server and its own
     * record of received requests.
     */
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // loggedOut is a static flag, so it is reset before every test to keep one test's state
        // from reaching the next.
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * Builds one comment object by plain concatenation with no escaping, so author and message
     * must not contain quotes or backslashes. discussionId is fixed at 9 to match the topic
     * intents below, and replies is always 0.
     */
    private static String comment(int id, String author, String message, int votes) {
        return "{\"commentId\":" + id + ",\"discussionId\":9,\"authorName\":\"" + author + "\",\"message\":\"" + message
                + "\",\"date\":\"2026-03-02\",\"votes\":" + votes + ",\"replies\":0}";
    }

    private Activity_Comments open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the waits begin.
        Activity_Comments screen = Robolectric.buildActivity(Activity_Comments.class, intent).setup().get();
        // Waits for both a bound row and at least one POST, the view record sent on open. Tests
        // can then call posted() at once and find that request; this also means the first reply
        // must hold at least one comment.
        LmsServer.await(() -> rows(screen).getChildCount() > 0 && posts() > 0);
        return screen;
    }

    private long posts() {
        // Counts POSTs only, so the listing GET is not enough to end the wait in open().
        return lms.received.stream().filter(r -> r.getMethod().equals("POST")).count();
    }

    /** The body of the last POST to the board. */
    private JSONObject posted() throws Exception {
        // Walks the whole record and keeps the last POST; if there was none, last stays null and
        // the read below throws NullPointerException.
        RecordedRequest last = null;
        for (RecordedRequest request : lms.received) {
            if (request.getMethod().equals("POST")) last = request;
        }
        // Reads a copy of the recorded buffer, so the body is left unread and posted() can be
        // called again on the same request.
        return new JSONObject(last.getBody().clone().readUtf8());
    }

    private static RecyclerView rows(Activity_Comments screen) {
        return screen.findViewById(R.id.comments_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A course topic: courseId 3 selects the course actions (get_comments, add_view), while the
     * group test passes groupId instead.
     */
    private Intent courseTopic() {
        return new Intent(RuntimeEnvironment.getApplication(), Activity_Comments.class)
                .putExtra("courseId", 3).putExtra("discussionId", 9).putExtra("topicTitle", "Safety first");
    }

    @Test
    public void aCourseTopicListsItsCommentsCountsTheViewAndTakesANewComment() throws Exception {
        // One comment with 2 votes, and hasMore false.
        lms.answer(BOARD + "?action=get_comments", "{\"comments\":[" + comment(1, "Ana", "Gloves on", 2) + "],\"hasMore\":false}");
        // Answers the add_view POST the screen makes when it opens.
        lms.answer(BOARD, "{\"result\":\"success\"}");
        Activity_Comments screen = open(courseTopic());

        assertEquals("Comments", screen.getTitle().toString());
        assertEquals("Safety first", ((TextView) screen.findViewById(R.id.topic_title)).getText().toString());
        assertEquals("Gloves on", text(rows(screen).getChildAt(0), R.id.comment_message));
        // The count text follows the single comment in the reply.
        assertEquals("1 comments", ((TextView) screen.findViewById(R.id.comments_count)).getText().toString());
        // The only POST so far is the view record, and it carries courseId 3 and discussionId 9
        // from the intent.
        JSONObject view = posted();
        assertEquals("add_view", view.getString("action"));
        assertEquals(3, view.getInt("courseId"));
        assertEquals(9, view.getInt("discussionId"));

        // New reply for the next POST: add_comment answers with the created comment, which the
        // screen adds as a row.
        lms.answer(BOARD, "{\"result\":\"success\",\"comment\":" + comment(2, "Bo", "Boots too", 0) + "}");
        ((EditText) screen.findViewById(R.id.comment_input)).setText("  Boots too ");
        // The input was set with spaces around the text; the checks below expect them trimmed both
        // in the sent comment and in the new row.
        screen.findViewById(R.id.comment_send).performClick();
        LmsServer.await(() -> rows(screen).getChildCount() == 2);
        // The new comment is at position 0, above the one loaded before.
        assertEquals("Boots too", text(rows(screen).getChildAt(0), R.id.comment_message));
        JSONObject sent = posted();
        assertEquals("add_comment", sent.getString("action"));
        assertEquals("Boots too", sent.getString("comment"));
        // A successful send empties the input.
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_input)).getText().toString());
    }

    @Test
    public void votingAndDeletingACommentShowOnItsRow() throws Exception {
        // Two comments, so there are two rows whose controls can be tapped one by one.
        lms.answer(BOARD + "?action=get_comments", "{\"comments\":[" + comment(1, "Ana", "Gloves on", 2) + ","
                + comment(4, "Cy", "Helmets", 0) + "]}");
        lms.answer(BOARD, "{\"result\":\"success\"}");
        Activity_Comments screen = open(courseTopic());
        // open() only waits for the first row; this waits for both.
        LmsServer.await(() -> rows(screen).getChildCount() == 2);

        // The vote reply carries the new total, 3: the 2 votes before plus this one.
        lms.answer(BOARD, "{\"result\":\"success\",\"votes\":3}");
        rows(screen).getChildAt(0).findViewById(R.id.comment_vote_up).performClick();
        LmsServer.await(() -> text(rows(screen).getChildAt(0), R.id.comment_votes).equals("3"));
        JSONObject vote = posted();
        assertEquals("vote_comment", vote.getString("action"));
        assertEquals("+", vote.getString("type"));
        // After one up-vote the button on that row is disabled.
        assertFalse(rows(screen).getChildAt(0).findViewById(R.id.comment_vote_up).isEnabled());

        lms.answer(BOARD, "{\"result\":\"success\"}");
        // Deletes the second row (comment 4). The tap only opens a confirm dialog; the
        // delete_comment POST is sent after its positive button is pressed.
        rows(screen).getChildAt(1).findViewById(R.id.comment_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LmsServer.await(() -> rows(screen).getChildCount() == 1);
        JSONObject delete = posted();
        assertEquals("delete_comment", delete.getString("action"));
        // The id sent is the one of the row that was tapped, not of the first row.
        assertEquals(4, delete.getInt("commentId"));
        // The remaining row is the first comment, now alone in the list.
        assertEquals("Gloves on", text(rows(screen).getChildAt(0), R.id.comment_message));
    }

    @Test
    public void openRepliesShowTheirCommentAgainAfterRecreation() throws Exception {
        lms.answer(BOARD + "?action=get_comments", "{\"comments\":[" + comment(1, "Ana", "Gloves on", 2) + "]}");
        lms.answer(BOARD, "{\"result\":\"success\"}");
        // The controller is kept because the test needs recreate() later.
        ActivityController<Activity_Comments> controller = Robolectric.buildActivity(Activity_Comments.class, courseTopic()).setup();
        LmsServer.await(() -> rows(controller.get()).getChildCount() > 0);
        // Tapping the replies control on the comment opens a RepliesFragment for it.
        rows(controller.get()).getChildAt(0).findViewById(R.id.comment_replies).performClick();
        // Runs the pending main-looper work so the fragment is added before the activity is
        // recreated.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Destroys and rebuilds the activity; the restored RepliesFragment must show its comment
        // again after this.
        controller.recreate();
        // Finds the restored fragment among those the new activity holds; get() throws if none was
        // restored.
        View replies = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RepliesFragment).findFirst().get().getView();
        assertEquals("Ana", text(replies, R.id.comment_author));
        assertEquals("Gloves on", text(replies, R.id.comment_message));
    }

    @Test
    public void aGroupTopicUsesTheGroupActionsAndHasNoVotes() throws Exception {
        // A groupId in the intent switches the listing to get_comments_group.
        lms.answer(BOARD + "?action=get_comments_group", "{\"comments\":[" + comment(1, "Ana", "Welcome", 0) + "]}");
        lms.answer(BOARD, "{\"result\":\"success\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Comments.class)
                .putExtra("groupId", 12).putExtra("discussionId", 9).putExtra("topicTitle", "Hello");
        Activity_Comments screen = open(intent);

        // The first GET carries the group id 12 as a query parameter.
        assertEquals("12", lms.received.stream().filter(r -> r.getMethod().equals("GET")).findFirst().get()
                .getRequestUrl().queryParameter("groupId"));
        // The view record uses the group action.
        assertEquals("add_view_group", posted().getString("action"));
        // Group comment rows hide the vote control.
        assertEquals(View.GONE, rows(screen).getChildAt(0).findViewById(R.id.comment_vote_up).getVisibility());

        // A post held for approval adds no row and says so.
        lms.answer(BOARD, "{\"result\":\"success\",\"needsApproval\":true}");
        ((EditText) screen.findViewById(R.id.comment_input)).setText("Hi all");
        // The reply sets needsApproval, so the screen shows a dialog instead of adding a row.
        screen.findViewById(R.id.comment_send).performClick();
        LmsServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your discussion board post request has been received",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The list still holds only the comment loaded on open.
        assertEquals(1, rows(screen).getChildCount());
        assertEquals("add_comment_group", posted().getString("action"));
    }
}
