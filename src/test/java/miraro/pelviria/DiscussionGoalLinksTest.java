/*
 * Tests the email links for discussions and goal cards. open delivers a link as an ACTION_VIEW
 * intent on LINK to the given email screen, and follow waits for that screen to finish and returns
 * the intent it started. A discussion link asks the server for the topic and forwards its title
 * and info to the comments screen, using the course or the group variant of the request depending
 * on the link's parameters. A goal link opens the goal card with no request at all, and a topic
 * answer without info leads to a toast with nothing opened.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.discussion.Activity_Comments;
import core.pelviria.goalCard.Activity_GoalCard;
import core.pelviria.utils.AppUtils;
import core.schoox.emails.Activity_EmailBase;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailGoalCard;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class DiscussionGoalLinksTest {

    /**
     * The same academy is both the current one and the only listed one, so links with academy 7
     * stay in it.
     */
    private static final String ACADEMY = "{\"id\":7,\"name\":\"Harbor Academy\"}";
    private static final String LINK = "https://app.lms.example";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // A user id and token sign the user in; the language and an empty translations map go into
        // the stored academy data.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":" + ACADEMY + ",\"academiesList\":[" + ACADEMY + "],"
                        + "\"language_code\":\"en_US\",\"translations\":{}}").apply();
        // Toasts are recorded across tests, so this is reset to make the latest toast one from
        // this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private <T extends Activity_EmailBase> T open(Class<T> type, String path) {
        // The link reaches the screen as a browsable VIEW intent with the https address.
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + path))).setup().get();
    }

    /** Opens the link and returns the screen it leads to. */
    private Intent follow(Class<? extends Activity_EmailBase> type, String path) throws Exception {
        Activity email = open(type, path);
        // The screen forwards only after its answer arrives, and finishing follows the start, so
        // the started intent is read afterwards.
        LmsServer.await(email::isFinishing);
        return shadowOf(email).getNextStartedActivity();
    }

    @Test
    public void discussionLinksLoadTheTopicAndOpenItsComments() throws Exception {
        lms.answer("/mobile/discussionBoard.php?action=get_topic_info", "{\"info\":{\"title\":\"Ladders\",\"info\":\"Three points of contact\"}}");
        // cid, id and lid become the courseId, discussionId and lectureId extras, and
        // notificationId n1 asks for the notification to be marked.
        Intent course = follow(Activity_EmailDiscussion.class, "/discussion?cid=3&id=5&lid=8&notificationId=n1");
        HttpUrl sent = lms.last("/mobile/discussionBoard.php").getRequestUrl();
        assertEquals("8", sent.queryParameter("lectureId"));
        assertEquals("3", sent.queryParameter("courseId"));
        assertEquals(Activity_Comments.class.getName(), course.getComponent().getClassName());
        assertEquals(3, course.getIntExtra("courseId", 0));
        assertEquals(5, course.getIntExtra("discussionId", 0));
        assertEquals(8, course.getIntExtra("lectureId", 0));
        assertEquals("Ladders", course.getStringExtra("topicTitle"));
        assertEquals("Three points of contact", course.getStringExtra("topicInfo"));
        // The notification request goes out after forwarding, so it is awaited on its own.
        LmsServer.await(() -> lms.last("/mobile/notifications.php") != null);

        lms.answer("/mobile/discussionBoard.php?action=get_topic_info_group", "{\"info\":{\"title\":\"Night shift\",\"info\":\"\"}}");
        // A link with group_id uses the group variant of the topic request, sending groupId and
        // discussionId.
        Intent group = follow(Activity_EmailDiscussion.class, "/discussion?group_id=4&discussionId=6");
        sent = lms.last("/mobile/discussionBoard.php").getRequestUrl();
        assertEquals("4", sent.queryParameter("groupId"));
        assertEquals("6", sent.queryParameter("discussionId"));
        assertEquals(4, group.getIntExtra("groupId", 0));
        assertEquals("Night shift", group.getStringExtra("topicTitle"));
    }

    @Test
    public void goalCardLinkOpensTheGoalWithoutAskingTheServer() throws Exception {
        // The goal id comes straight from the link, so the server receives no request at all.
        Intent opened = follow(Activity_EmailGoalCard.class, "/goal_card?acadId=7&goalId=12");
        assertEquals(Activity_GoalCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(12L, opened.getLongExtra("goal_id", 0));
        assertEquals(0, lms.received.size());
    }

    @Test
    public void aTopicAnswerWithoutInfoShowsTheErrorAndOpensNothing() throws Exception {
        lms.answer("/mobile/discussionBoard.php?action=get_topic_info", "{\"error\":\"No topic\"}");
        // courseId and discussionId are accepted as parameter names alongside cid and id.
        Activity_EmailDiscussion email = open(Activity_EmailDiscussion.class, "/discussion?courseId=3&discussionId=5");
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An answer without info shows the generic error toast and starts nothing.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("5", lms.last("/mobile/discussionBoard.php").getRequestUrl().queryParameter("discussionId"));
        assertNull(shadowOf(email).getNextStartedActivity());
    }
}
