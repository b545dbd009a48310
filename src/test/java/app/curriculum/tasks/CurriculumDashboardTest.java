/*
 * Tests the curriculum view model against a local test server for curriculum 12, user 42 and
 * academy 7. The dashboard request fans out to three organize actions, and their answers combine
 * into one dashboard with Events and Polls sections. Settings, unassign and progress requests post
 * JSON bodies, and the tests read them back with sent(). Results arrive through LiveData and are
 * read with result(). The tests check both the request bodies and the names of the returned
 * results.
 */
package app.curriculum.tasks;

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
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import okhttp3.HttpUrl;
import xc.CurriculumDashboard;
import xc.DashboardSection;

@RunWith(RobolectricTestRunner.class)
public class CurriculumDashboardTest {

    static final String ORGANIZE = "/academies/panel/organize/actions.php";

    private final LmsServer lms = new LmsServer();
    private CurriculumViewModel model;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // The stored academy has id 7, and each request below sends it as academyId.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "1").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
        Application_Pelviria.getInstance().clearSessionCache();
        // A fresh view model for each test, so no LiveData value carries over.
        model = new CurriculumViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Observes the LiveData until a result (a disabled entry) arrives, and returns it. */
    private static <T extends FileEntry> T result(LiveData<T> live) throws Exception {
        List<T> seen = new ArrayList<>();
        live.observeForever(seen::add);
        // Earlier enabled values are skipped. A null last value also ends the wait and is
        // returned.
        LmsServer.await(() -> !seen.isEmpty() && (seen.get(seen.size() - 1) == null || !seen.get(seen.size() - 1).getEnabled()));
        return seen.get(seen.size() - 1);
    }

    /** The body (the view model's "param" object) that the last request with the action posted, once it arrived. */
    private JSONObject sent(String path, String action) throws Exception {
        // lms.last gives the newest request on the path, so the wait lasts until that request has
        // this action.
        LmsServer.await(() -> lms.last(path) != null && action.equals(lms.last(path).getRequestUrl().queryParameter("action")));
        // The body is cloned so reading it leaves the recorded request unchanged.
        return new JSONObject(lms.last(path).getBody().clone().readUtf8());
    }

    private Enrollment settings(String dueDate) throws Exception {
        // The due date is put into the answer as given, so a test can pass a date that can't be
        // read.
        lms.answer(ORGANIZE + "?action=getUserTpSettings", "{\"data\":{\"tpId\":12,\"tpStatus\":2,\"progress\":60,\"completed_date\":\"2025-02-01\","
                + "\"isCompleted\":true,\"comment\":{\"text\":\"Well done\",\"canEdit\":true},\"dueDate\":\"" + dueDate + "\"}}");
        model.requestEnrollment(12, 42);
        return result(model.enrollment);
    }

    @Test
    public void dashboardShowsTheCurriculumWithItsEventsAndPolls() throws Exception {
        // Four answers are registered, but requestDetail sends only the three organize requests.
        // The curricula endpoint is requested later by requestOverview.
        lms.answer(ORGANIZE + "?action=getCurriculumSectionsReporting", "{\"data\":{\"title\":\"Warehouse basics\",\"image\":\"w.png\",\"numOfCourses\":4}}")
                .answer(ORGANIZE + "?action=getTpPolls", "{\"data\":{\"polls\":[{\"id\":\"p1\",\"title\":\"How was it?\"}]}}")
                .answer(ORGANIZE + "?action=getCurriculumEvents", "{\"data\":{\"events\":[{\"id\":\"e1\",\"title\":\"Safety Day\"}]}}")
                .answer("/api/v2/academies/7/curricula/12", "{\"id\":12,\"title\":\"Warehouse basics\"}");
        List<CurriculumDashboard> shown = new ArrayList<>();
        model.getCombined().observeForever(shown::add);
        model.requestDetail(42, 12);
        // The dashboard is complete once it has both sections; an earlier value may be null or
        // have fewer.
        LmsServer.await(() -> lms.received.size() == 3 && !shown.isEmpty() && shown.get(shown.size() - 1) != null
                && shown.get(shown.size() - 1).getSections().size() == 2);

        CurriculumDashboard dashboard = shown.get(shown.size() - 1);
        assertEquals("Warehouse basics", dashboard.getTitle());
        List<String> sections = new ArrayList<>();
        for (DashboardSection section : dashboard.getSections()) sections.add(section.getTitle());
        // Events comes before Polls, whatever order the answers arrive in.
        assertEquals(List.of("Events", "Polls"), sections);
        for (String action : new String[]{"getCurriculumSectionsReporting", "getTpPolls", "getCurriculumEvents"}) {
            // The loop keeps the last URL with the action. If none matched, url stays null and the
            // next line throws.
            HttpUrl url = null;
            for (okhttp3.mockwebserver.RecordedRequest request : lms.received) {
                if (action.equals(request.getRequestUrl().queryParameter("action"))) url = request.getRequestUrl();
            }
            assertEquals("7", url.queryParameter("academyId"));
            assertEquals("42", url.queryParameter("userId"));
            assertEquals("12", url.queryParameter("curriculumId"));
        }

        // requestOverview takes the curriculum id first and the user second, the reverse of
        // requestDetail(42, 12).
        model.requestOverview(12, 42);
        assertEquals("Warehouse basics", result(model.overview).getName());
        // The overview call sends the user as curriculumUserId.
        assertEquals("42", lms.last("/api/v2/academies/7/curricula/12").getRequestUrl().queryParameter("curriculumUserId"));
    }

    @Test
    public void dashboardActionsPostTheUsersSettings() throws Exception {
        lms.answer("/ajax/employeeDashboard/actions.php?action=saveUserCurriculumCompletionData", "{}")
                .answer(ORGANIZE + "?action=retakeCurriculum", "{}").answer(ORGANIZE + "?action=saveUserTpSettings", "{}")
                .answer(ORGANIZE + "?action=forceUnassign", "{\"message\":\"Unassigned\"}")
                .answer(ORGANIZE + "?action=calculateActionOnSetCompletionDateCurriculum", "{\"message\":\"Saved\"}");
        model.saveSettingsResult.observeForever(r -> { });
        Enrollment enrollment = settings("2025-06-30");
        // Loading the settings posts user 42, academy 7 and curriculum 12.
        JSONObject param = sent(ORGANIZE, "getUserTpSettings");
        assertEquals(42, param.getInt("userId"));
        assertEquals(7, param.getInt("academyId"));
        assertEquals(12, param.getInt("curriculumId"));

        // Completion data (type 5) goes to the employee dashboard.
        model.requestSettingsSave(enrollment, 12, 42, 5);
        param = sent("/ajax/employeeDashboard/actions.php", "saveUserCurriculumCompletionData");
        // Both values come from the loaded settings: completed_date and the comment's text.
        assertEquals("2025-02-01", param.getJSONObject("settings").getString("completed_date"));
        assertEquals("Well done", param.getJSONObject("settings").getString("comment"));

        // A forced retake (type 3) keeps the due date.
        model.requestSettingsSave(enrollment, 12, 42, 3);
        param = sent(ORGANIZE, "retakeCurriculum");
        assertTrue(param.getJSONObject("settings").getBoolean("force_retake"));
        assertEquals("2025-06-30", param.getJSONObject("settings").getString("oblige_to_retake_dueDate"));

        // Completion by an admin (type 2) completes the courses too.
        model.requestSettingsSave(enrollment, 12, 42, 2);
        param = sent(ORGANIZE, "saveUserTpSettings");
        assertTrue(param.getJSONObject("settings").getBoolean("complete_by_admin"));
        // completeCourses is set at the body's top level, outside settings.
        assertTrue(param.getBoolean("completeCourses"));

        model.requestUnassign(12, 42, 7);
        // The result's name is the server's message.
        assertEquals("Unassigned", result(model.unassignResult).getName());
        param = sent(ORGANIZE, "forceUnassign");
        // The unassign excludes the user, and type and sourceId name curriculum 12.
        assertTrue(param.getBoolean("force_unassign_exclude"));
        assertEquals(12, param.getInt("sourceId"));
        assertEquals("curriculum", param.getString("type"));

        // The progress update sends the enrollment as loaded: the comment object, progress 60 and
        // isCompleted.
        model.requestProgressUpdate(enrollment, 12, 42);
        assertEquals("Saved", result(model.progressUpdateResult).getName());
        param = sent(ORGANIZE, "calculateActionOnSetCompletionDateCurriculum");
        assertEquals(12, param.getInt("tpId"));
        JSONObject settings = param.getJSONObject("settings");
        assertEquals("Well done", settings.getJSONObject("comment").getString("text"));
        assertEquals(60, settings.getInt("progress"));
        assertTrue(settings.getBoolean("isCompleted"));
    }

    @Test
    public void retakeWithAnUnreadableDueDateSendsNone() throws Exception {
        lms.answer(ORGANIZE + "?action=retakeCurriculum", "{}");
        model.saveSettingsResult.observeForever(r -> { });
        // "next spring" can't be read as a date.
        Enrollment enrollment = settings("next spring");
        // Type 8 posts force_retake as false, unlike type 3 above, and the unreadable due date is
        // sent as an empty string.
        model.requestSettingsSave(enrollment, 12, 42, 8);
        JSONObject settings = sent(ORGANIZE, "retakeCurriculum").getJSONObject("settings");
        assertEquals("", settings.getString("oblige_to_retake_dueDate"));
        assertFalse(settings.getBoolean("force_retake"));
    }
}
