/*
 * Opens the topic list of group 12 and checks three things: it asks the server for the group's
 * topics, it shows them, and tapping a topic starts the comments screen. The started intent
 * carries the group id, discussion id and title that the comments screen reads. setUp starts the
 * server and clears AppUtils.loggedOut, and tearDown stops it.
 */
package core.pelviria.discussion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // AppUtils.loggedOut is static, so each test resets it before the screen opens.
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void aGroupsTopicsOpenTheirComments() throws Exception {
        // One topic, discussion 9, in the group topics reply.
        lms.answer("/mobile/discussionBoard.php?action=get_topics_group",
                "{\"topics\":[{\"discussionId\":9,\"title\":\"Shift swaps\",\"info\":\"Ask here\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Topics.class)
                .putExtra("groupId", 12).putExtra("groupCanCreateDiscussion", true);
        // setup() runs create, start and resume; the topics load in the background, hence the wait
        // below.
        Activity_Topics screen = Robolectric.buildActivity(Activity_Topics.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.topics_list);
        LmsServer.await(() -> list.getChildCount() == 1);

        assertEquals("Group Discussion", screen.getTitle().toString());
        // last() gives the latest request to this path; its groupId query parameter comes from the
        // intent.
        assertEquals("12", lms.last("/mobile/discussionBoard.php").getRequestUrl().queryParameter("groupId"));
        assertEquals("Shift swaps", ((TextView) list.getChildAt(0).findViewById(R.id.topic_title)).getText().toString());
        list.getChildAt(0).performClick();
        // Under Robolectric the activity is not really started; getNextStartedActivity returns the
        // intent the tap asked to start.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Comments.class.getName(), opened.getComponent().getClassName());
        // groupId, discussionId and topicTitle are the extras the comments screen uses to pick the
        // group actions and show the title.
        assertEquals(12, opened.getIntExtra("groupId", 0));
        assertEquals(9, opened.getIntExtra("discussionId", 0));
        assertEquals("Shift swaps", opened.getStringExtra("topicTitle"));
    }
}
