/*
 * Robolectric tests for ExamViewModel and ExamApi against a local LmsServer. Each load method
 * posts a JSON body to one endpoint and delivers a FileEntry subtype through its LiveData.
 * result() waits for a disabled entry or null, which the tests treat as the finished answer.
 * sent() decodes the body of the last request on a path, so the tests can check which ids went
 * into the "param" object. The last test checks that an HTTP failure comes back as a marked entry
 * and that params without "param" send nothing and yield null.
 */
package app.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import miraro.pelviria.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class ExamApiTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        // The server must be running before any view model or ExamApi call sends a request.
        lms.start();
        AppUtils.loggedOut = false;
        // academyId 7 in these prefs is what the request bodies are later expected to carry.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Observes the LiveData until a result (a disabled entry) arrives, and returns it. */
    private static <T extends FileEntry> T result(LiveData<T> live) throws Exception {
        // Collects every value the LiveData emits, including null.
        List<T> seen = new ArrayList<>();
        live.observeForever(seen::add);
        // An enabled entry does not end the wait; only null or an entry whose getEnabled() is
        // false counts as the result.
        LmsServer.await(() -> !seen.isEmpty() && (seen.get(seen.size() - 1) == null || !seen.get(seen.size() - 1).getEnabled()));
        return seen.get(seen.size() - 1);
    }

    /** The JSON body (the view model's "param" object) that the last request on the path carried. */
    private JSONObject sent(String path) throws Exception {
        // The body is cloned before reading because readUtf8 consumes the buffer. Lines such as
        // 190 and 191 read the same request twice, and the second read would otherwise find it
        // empty.
        return new JSONObject(lms.last(path).getBody().clone().readUtf8());
    }

    @Test
    public void userExamsArriveThroughTheViewModel() throws Exception {
        lms.answer("/ajax/employeeDashboard/actions.php?action=getUserExams", "{\"data\":{\"name\":\"Forklift safety\","
                + "\"user_name\":\"Ann\",\"attempts\":2,\"canGrantAttempts\":true,\"general\":{\"score\":\"80%\",\"statusText\":\"Passed\"}}}");
        ExamViewModel model = new ExamViewModel(RuntimeEnvironment.getApplication());
        // 31 becomes examId and 42 becomes userId in the posted param, while academyId 7 is taken
        // from the stored academy.
        model.loadEventMembers(31, 42);
        ExamSummary summary = result(model.eventMembersLive);

        assertEquals("Forklift safety", summary.getExamName());
        assertEquals("Ann", summary.getUserName());
        assertEquals(2, summary.getAttempts());
        assertTrue(summary.isCanGrantAttempts());
        assertEquals("80%", summary.getScore());
        assertEquals("Passed", summary.getStatusText());
        // Looked up by path alone, without the action query the answer was registered with.
        JSONObject param = sent("/ajax/employeeDashboard/actions.php");
        assertEquals(31, param.getInt("examId"));
        assertEquals(7, param.getInt("academyId"));
        assertEquals(42, param.getInt("userId"));
    }

    @Test
    public void attemptActionsPostTheirParams() throws Exception {
        // answer returns the server, so several canned responses can be queued in one chain.
        lms.answer("/mobile/exams2.php?action=dashboard_get_exam_attempt", "{}")
                .answer("/academies/panel/organize/actions.php?action=getExamHistory", "{}")
                .answer("/exams/actions/json/actions.php?action=grantAttempts", "{}")
                .answer("/exams/panel/actions/actions.php?action=restoreExamAttemptByAdmin", "{}")
                .answer("/exams/panel/actions/actions.php?action=deleteExamAttempt", "{}");
        ExamViewModel model = new ExamViewModel(RuntimeEnvironment.getApplication());

        model.loadExamAnswers(31, 501, 42);
        assertFalse(result(model.examAnswersLive).getEnabled());
        // This endpoint gets attemptId 501 plus the exam id under the snake-case key exam_id.
        assertEquals(501, sent("/mobile/exams2.php").getInt("attemptId"));
        assertEquals(31, sent("/mobile/exams2.php").getInt("exam_id"));

        model.loadMembers(31, 42, true);
        assertEquals(0, result(model.membersLive).getId());
        // With true as the third argument, the members request body is expected to carry no
        // userId.
        assertFalse(sent("/academies/panel/organize/actions.php").has("userId"));

        model.loadExam(31, 42);
        result(model.examLive);
        // loadExam posts to the grantAttempts action with number sent as the string "1".
        assertEquals("1", sent("/exams/actions/json/actions.php").getString("number"));

        // With false as the last argument, the attempt call goes to restoreExamAttemptByAdmin, and
        // the model keeps 502 as its current attempt id.
        model.loadAttempt(31, 502, 42, false);
        result(model.attemptLive);
        assertEquals(502, model.getAttemptId());
        assertEquals("restoreExamAttemptByAdmin", lms.last("/exams/panel/actions/actions.php").getRequestUrl().queryParameter("action"));

        // loadAttempts with false uses deleteExamAttempt on the same path, so lms.last now returns
        // this request rather than the restore one.
        model.loadAttempts(31, 503, 42, false);
        assertEquals(0, result(model.attemptsLive).getId());
        assertEquals("deleteExamAttempt", lms.last("/exams/panel/actions/actions.php").getRequestUrl().queryParameter("action"));
        assertEquals(503, sent("/exams/panel/actions/actions.php").getInt("attemptId"));
    }

    @Test
    public void failedOrMalformedRequestsAreToldApart() throws Exception {
        // A 502 status with an HTML body is the failure case.
        lms.answer("/ajax/employeeDashboard/actions.php?action=getUserExams", 502, "<html>Bad gateway</html>");
        FileEntry failed = result((LiveData<FileEntry>) ExamApi.getUserExams(new JSONObject("{\"param\":{\"examId\":31}}")));
        // A failed request is expected to yield an entry with id -1000 and a fixed message rather
        // than null, which sets it apart from the malformed case below.
        assertEquals(-1000, failed.getId());
        assertEquals("Communication with server failed", failed.getName());

        // Params without "param": nothing is sent, and the empty answer parses to no summary.
        int requests = lms.received.size();
        // The request count is unchanged, so no call reached the server, and the result is null
        // rather than the -1000 entry.
        assertNull(result((LiveData<FileEntry>) ExamApi.getUserExams(new JSONObject("{\"examId\":31}"))));
        assertEquals(requests, lms.received.size());
    }
}
