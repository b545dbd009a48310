/*
 * Tests that each performance-review task posts to the shared actions endpoint, with its action in
 * the query string and its arguments in a JSON body, and hands the server's reply to its listener.
 * Before each test, setUp starts a local server and stores a signed-in user. Each task runs
 * through run(), which gives it a proxy listener and waits for a callback. lastBody then checks
 * the action and reads back what was sent.
 */
package performance.review.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import comments.ReviewComment;
import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import skills.SkillAssessmentJobs;
import skills.SkillRating;

@RunWith(RobolectricTestRunner.class)
public class ReviewTasksTest {

    /**
     * One endpoint serves every review action; lastBody tells them apart by the action query
     * parameter.
     */
    private static final String ACTIONS = "/ajax/performanceReview/actions.php";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // Marks the app as signed in and stores user id 42 and token t1 before any task runs.
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1").commit();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Runs the task made for a listener of the type; returns what onSuccess ("ok:" + it) or onFailure ("failed") got. */
    private <L> Object run(Class<L> type, Function<L, AsyncTask> task) throws Exception {
        // A one-slot array lets the lambda record the callback's value; it stays null until a
        // callback fires, which await polls for.
        Object[] outcome = new Object[1];
        // The proxy answers every listener method: onSuccess records its second argument
        // unchanged, and any other method records "failed".
        L listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> outcome[0] = method.getName().equals("onSuccess") ? args[1] : "failed"));
        task.apply(listener).execute();
        // Blocks until a callback has filled the slot, because the task finishes off the test
        // thread.
        LmsServer.await(() -> outcome[0] != null);
        return outcome[0];
    }

    private JSONObject lastBody(String action) throws Exception {
        // Both reads use the latest request to ACTIONS, so call this right after the matching run.
        assertEquals(action, lms.last(ACTIONS).getRequestUrl().queryParameter("action"));
        return new JSONObject(lms.last(ACTIONS).getBody().readUtf8());
    }

    @Test
    public void reviewActionsPostTheReviewAndHandBackTheReply() throws Exception {
        // Registers the same successful reply for all eight actions, so each task below gets a
        // reply with status 1 and a result.
        for (String action : Arrays.asList("approveReview", "disapproveReview", "releaseReview", "saveGlobalReview",
                "saveGoalReview", "savePerformanceArea", "savePerformanceSkillsReview", "addNewReviewComment")) {
            lms.answer(ACTIONS + "?action=" + action, "{\"status\":1,\"data\":{\"result\":{\"id\":5,\"text\":\"Well done\"}}}");
        }
        // The approve listener gets the raw reply text, so it must equal the canned body exactly.
        assertEquals("{\"status\":1,\"data\":{\"result\":{\"id\":5,\"text\":\"Well done\"}}}",
                run(ApproveReviewListener.class, l -> new ApproveReviewTask(l, 7, 3, 11, "manager", 42)));
        JSONObject sent = lastBody("approveReview");
        assertEquals(11, sent.getInt("reviewId"));
        assertEquals("manager", sent.getString("role_id"));
        assertEquals(42, sent.getLong("user_id"));

        // Each following task is checked on one body field, showing where a constructor argument
        // lands: 3 goes to instance_id, 7 to acadId, "4" to globalReview, 21 to goal_id.
        run(DisapproveReviewListener.class, l -> new DisapproveReviewTask(l, 7, 3, 11, "manager", 42));
        assertEquals(3, lastBody("disapproveReview").getInt("instance_id"));
        run(ReleaseReviewListener.class, l -> new ReleaseReviewTask(l, 7, 3, 11, "manager", 42));
        assertEquals(7, lastBody("releaseReview").getInt("acadId"));
        run(SaveGlobalReviewListener.class, l -> new SaveGlobalReviewTask(l, 7, 3, 11, "manager", 42, "employee", "4"));
        assertEquals("4", lastBody("saveGlobalReview").getString("globalReview"));
        run(SaveGoalReviewListener.class, l -> new SaveGoalReviewTask(l, 7, 21, 3, 8, "5", "On track", 11, "manager", 42, "employee"));
        assertEquals(21, lastBody("saveGoalReview").getInt("goal_id"));

        ArrayList<SkillRating> ratings = new ArrayList<>(Arrays.asList(new SkillRating("12", "Safety", "3")));
        // This listener gets a parsed ReviewResponse, whose status 1 comes from the reply's status
        // field.
        ReviewResponse saved = (ReviewResponse) run(SavePerformanceSkillsReviewListener.class,
                l -> new SavePerformanceSkillsReviewTask(l, 7, 3, 8, "Good", 11, "manager", 42, "employee", ratings));
        assertEquals(1, saved.getStatus());
        assertEquals("{\"id\":12,\"name\":\"Safety\",\"value\":\"3\"}",
                lastBody("savePerformanceSkillsReview").getJSONArray("skills").getJSONObject(0).toString());

        // The comment listener gets a ReviewComment built from data.result, so its text is "Well
        // done"; the argument 2 is sent as commentType.
        ReviewComment comment = (ReviewComment) run(AddReviewCommentListener.class,
                l -> new AddReviewCommentTask(l, 7, 2, 3, 11, "manager", "Well done", 42));
        assertEquals("Well done", comment.getText());
        assertEquals(2, lastBody("addNewReviewComment").getInt("commentType"));

        // Skill jobs come from a separate mobile endpoint; "disable" 2 reads as disabled and 1 as
        // enabled.
        lms.answer("/mobile/performanceReview.php?action=getSkillAssessmentJobs",
                "{\"data\":{\"jobs\":[{\"id\":\"4\",\"name\":\"Cook\",\"disable\":2},{\"id\":\"6\",\"name\":\"Server\",\"disable\":1}]}}");
        SkillAssessmentJobs jobs = (SkillAssessmentJobs) run(SkillAssessmentJobsListener.class,
                l -> new SkillAssessmentJobsTask(l, 7, 3, 11, "manager", 42, "employee"));
        assertEquals("Cook", jobs.getJobs().get(0).getName());
        assertTrue(jobs.getJobs().get(0).isDisabled());
        assertEquals("Server", jobs.getJobs().get(1).getName());
        assertTrue(!jobs.getJobs().get(1).isDisabled());
        // The "employee" view argument is posted in this endpoint's body.
        assertEquals("employee", new JSONObject(lms.last("/mobile/performanceReview.php").getBody().readUtf8()).getString("view"));
    }

    @Test
    public void aCommentTheServerDidNotAddIsAFailure() throws Exception {
        // A reply with an empty data object has no result, which the task reports through
        // onFailure.
        lms.answer(ACTIONS + "?action=addNewReviewComment", "{\"data\":{}}");
        assertEquals("failed", run(AddReviewCommentListener.class, l -> new AddReviewCommentTask(l, 7, 2, 3, 11, "manager", "Hi", 42)));
    }
}
