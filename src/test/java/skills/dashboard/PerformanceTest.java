/*
 * Tests the performance dashboard fragment inside a ToolbarHost and the HTTP tasks behind it. The
 * fragment first fetches the skills filters. Only when they parse does it fetch the main data and
 * render the skill scores, the filter options and the current jobs. Clicks on a skill row start
 * the assessment or the details activity. A second run() helper drives the HttpHelper tasks that
 * save and delete assessments and load levels and skill performance, then checks what they post.
 */
package skills.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ToolbarHost;
import core.pelviria.utils.AppUtils;
import core.schoox.skillsManualAssessment.Activity_PerformAssessment;
import core.schoox.skillsManualAssessment.metricsAssessments.Activity_MetricsAssessmentsDetails;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PerformanceTest {

    private static final String FILTERS = "/library/ajax/v2/get_filters.php";
    private static final String MAIN = "/ajax/userDashboard/actions.php";

    private final LmsServer lms = new LmsServer();
    private ToolbarHost host;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private void show() {
        // setup() drives the host activity through its lifecycle, and commitNow adds the fragment
        // synchronously, so requests start before show returns.
        host = Robolectric.buildActivity(ToolbarHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, PerformanceFragment.newInstance()).commitNow();
    }

    private List<String> rows(int list, int textId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView view = host.findViewById(list);
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, so the result lists what is on screen rather
        // than every adapter item.
        for (int i = 0; i < view.getChildCount(); i++) {
            texts.add(((TextView) view.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void performanceShowsScoresAndCurrentJobsAndOpensAnAssessment() throws Exception {
        // The filters reply offers one "Job" option and preselects type "job" and tab "combined",
        // which the main request and the assess intent then carry.
        lms.answer(FILTERS, "{\"filters\":[{\"key\":\"type\",\"title\":\"Group by\",\"type\":\"dropdown\",\"options\":[{\"id\":\"job\",\"name\":\"Job\"}]}],"
                + "\"selected\":{\"type\":\"job\",\"tab\":\"combined\"}}");
        // Scores map to display text: "75" shows "75%" and "0" shows "-"; weightedScore "72" shows
        // "72nd", and a missing one shows "-". Only the first skill is assessable.
        lms.answer(MAIN + "?action=getMain", "{\"data\":{\"filterType\":\"job\",\"filterTab\":\"combined\",\"ratingType\":1,\"maxStars\":5,"
                + "\"skills\":[{\"id\":5,\"name\":\"Food safety\",\"score\":\"75\",\"weightedScore\":\"72\",\"assessable\":true},{\"id\":6,\"name\":\"Knife work\",\"score\":\"0\"}],"
                + "\"currentJobs\":[{\"title\":\"Line cook\",\"description\":\"Grill and prep\"}]}}");
        show();
        // Waits both for the main request and for two rendered skill rows, since the rows appear
        // only after its reply is bound.
        LmsServer.await(() -> lms.last(MAIN) != null && rows(R.id.skillsRecycler, R.id.skillName).size() == 2);

        // The filters request asks for the skills set through its type query parameter.
        assertEquals("skills", lms.last(FILTERS).getRequestUrl().queryParameter("type"));
        JSONObject sent = new JSONObject(lms.last(MAIN).getBody().readUtf8());
        assertEquals(7, sent.getInt("acadId"));
        assertEquals("job", sent.getString("type"));
        // The first load asks for the first page, offset 0.
        assertEquals(0, sent.getInt("offset"));
        assertEquals(List.of("Food safety", "Knife work"), rows(R.id.skillsRecycler, R.id.skillName));
        assertEquals(List.of("75%", "-"), rows(R.id.skillsRecycler, R.id.scoreValue));
        assertEquals(List.of("72nd", "-"), rows(R.id.skillsRecycler, R.id.weightedScore));
        assertEquals(List.of("Job"), rows(R.id.skillsList, R.id.sortText));
        assertEquals(View.VISIBLE, host.findViewById(R.id.weightedNoteLayout).getVisibility());
        assertEquals("Current Jobs", ((TextView) host.findViewById(R.id.currentJobsTitle)).getText().toString());
        assertEquals(List.of("Line cook"), rows(R.id.currentJobsRecycler, R.id.jobTitle));
        assertEquals(List.of("Grill and prep"), rows(R.id.currentJobsRecycler, R.id.jobDescription));

        RecyclerView skills = host.findViewById(R.id.skillsRecycler);
        // The second skill lacks "assessable", so its assess button is gone.
        assertEquals(View.GONE, skills.getChildAt(1).findViewById(R.id.assessButton).getVisibility());
        // Pressing assess on the first row starts the assessment with metricId 5 (the skill's id),
        // ratingType 1 from the reply and the selected tab.
        skills.getChildAt(0).findViewById(R.id.assessButton).performClick();
        Intent assess = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_PerformAssessment.class.getName(), assess.getComponent().getClassName());
        assertEquals(5, assess.getLongExtra("metricId", 0));
        assertEquals(1, assess.getIntExtra("ratingType", 0));
        assertEquals("combined", assess.getStringExtra("filterTab"));
        // Tapping the row itself opens the details screen, named after that skill.
        skills.getChildAt(1).performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_MetricsAssessmentsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Knife work", details.getStringExtra("metricName"));
    }

    @Test
    public void unreadableFiltersShowTheEmptyState() throws Exception {
        lms.answer(FILTERS, "unreadable");
        show();
        LmsServer.await(() -> host.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("No assessments to show", ((TextView) host.findViewById(R.id.emptyText)).getText().toString());
        assertTrue(lms.last(MAIN) == null);
    }

    /** Runs the task made for a callback; returns the JSON that onSuccess got. */
    private JSONObject run(java.util.function.Function<HttpHelper.ResponseCallback, HttpHelper.JsonCallbackTask> task) throws Exception {
        // onError stores an empty object so the wait still ends; the test then fails on the
        // missing key instead of hanging.
        JSONObject[] reply = new JSONObject[1];
        task.apply(new HttpHelper.ResponseCallback() {
            public void onStart() { }
            public void onSuccess(JSONObject json) { reply[0] = json; }
            public void onError(String message) { reply[0] = new JSONObject(); }
        }).execute();
        LmsServer.await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void assessmentsAreSavedDeletedAndLevelsAndSkillPerformanceLoad() throws Exception {
        // answer returns the server, so the four replies are chained.
        lms.answer("/talentManagement/ajax/manual.php?action=newSkillAssessment_v2", "{\"status\":1}")
                .answer("/talentManagement/ajax/manual.php?action=deleteAssessment", "{\"status\":1}")
                .answer("/academies/panel/skills/levelInfo.php", "{\"levels\":[]}")
                .answer(MAIN + "?action=getSkillPerformance", "{\"data\":{}}");

        // The task is given score 3 and notes "Steady". acadId 7 and userId 42 in the body come
        // from the stored prefs, not from its arguments.
        assertEquals(1, run(cb -> new SaveSkillAssessmentTask("combined", "job", 5, 3, "Steady", cb)).getInt("status"));
        JSONObject saved = new JSONObject(lms.last("/talentManagement/ajax/manual.php").getBody().readUtf8());
        assertEquals(7, saved.getInt("acadId"));
        assertEquals(42, saved.getLong("userId"));
        assertEquals(3, saved.getInt("score"));
        assertEquals("Steady", saved.getString("notes"));
        // The last argument, 88, is posted as assessmentId.
        run(cb -> new DeleteAssessmentTask("combined", "job", 5, 88, cb));
        assertEquals(88, new JSONObject(lms.last("/talentManagement/ajax/manual.php").getBody().readUtf8()).getLong("assessmentId"));
        // The level task takes only the callback; its whole body is the academy id.
        assertTrue(run(SkillLevelInfoTask::new).has("levels"));
        assertEquals("{\"acadId\":7}", lms.last("/academies/panel/skills/levelInfo.php").getBody().readUtf8());
        // The argument 9 is posted as parentId.
        run(cb -> new SkillPerformanceTask(7, "job", "combined", 9, cb));
        assertEquals(9, new JSONObject(lms.last(MAIN).getBody().readUtf8()).getLong("parentId"));
    }
}
