/*
 * Tests the vignette attempt flow. Five tasks run in order against one endpoint on a local mock
 * LMS server: start the attempt, fetch a section, save progress, finish, and get the report. Each
 * run starts a task, waits for its callback, keeps a copy of the form it posted, and parses the
 * reply with VignetteResponse. A second test binds a parsed Section to a VignetteAdapter. It lays
 * the list out by hand and checks the header, answer and question rows, the preselected answer,
 * and the pick the listener reports.
 */
package core.pelviria.vignettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class VignetteAttemptTest {

    private static final String PATH = "/academies/vignette/actions/attempts.php";
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // Stores the user id "42" and a JWT in preferences before each task runs.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** What a task's callback received. */
    private static class Answer implements HttpHelper.ResponseCallback {
        JSONObject json;
        boolean done;

        @Override public void onStart() { }
        @Override public void onFinish() { }
        @Override public void onSuccess(JSONObject responseJson) { json = responseJson; done = true; }
        @Override public void onError(String responseJson) { done = true; }
    }

    /** Runs the task built on the callback; returns the parsed answer and the form that was sent. */
    private VignetteResponse run(Answer answer, HttpHelper.JsonCallbackTask task, List<String> forms) throws Exception {
        task.execute();
        LmsServer.await(() -> answer.done);
        // The body is cloned so reading it does not use up the recorded buffer. Forms are added in
        // task order, index 0 to 4.
        forms.add(lms.last(PATH).getBody().clone().readUtf8());
        return VignetteResponse.parseResponse(answer.json);
    }

    @Test
    public void attemptRunsFromStartToReport() throws Exception {
        // Each canned reply is keyed by its action query, and all of them are on the same path.
        lms.answer(PATH + "?action=attempt_init", "{\"status\":1,\"message\":\"Started\"}")
                .answer(PATH + "?action=get_section", "{\"status\":1}")
                .answer(PATH + "?action=save_progress", "{\"status\":1}")
                .answer(PATH + "?action=attempt_finish", "{\"status\":1}")
                .answer(PATH + "?action=get_report", "{\"status\":1,\"data\":{\"settings\":{\"hide_score\":\"Scored by your instructor\"},"
                        + "\"stats\":{\"passed\":true,\"attempt_score\":{\"percent\":\"80\"},\"passing_score\":{\"percent\":\"60\"}}}}");
        List<String> forms = new ArrayList<>();
        Answer a;

        VignetteResponse started = run(a = new Answer(), new AttemptInitTask(7, 42, 9, a), forms);
        // The reply's status 1 comes back as id 1 and its message "Started" as the name.
        assertEquals(1, started.getId());
        assertEquals("Started", started.getName());
        run(a = new Answer(), new SectionTask(7, 42, 9, 2, a), forms);
        // A LinkedHashMap keeps insertion order, so question 101 becomes userAnswers[0] and 102
        // becomes userAnswers[1].
        Map<Integer, Integer> answers = new LinkedHashMap<>();
        answers.put(101, 1);
        answers.put(102, 0);
        run(a = new Answer(), new SaveProgressTask(7, 42, 9, 2, answers, 35, a), forms);
        run(a = new Answer(), new FinishAttemptTask(7, 9, a), forms);
        VignetteResponse report = run(a = new Answer(), new ReportTask(7, 9, 77, a), forms);

        assertTrue(forms.get(0), forms.get(0).contains("academyId=7") && forms.get(0).contains("userId=42") && forms.get(0).contains("vid=9"));
        assertTrue(forms.get(1), forms.get(1).contains("index=2"));
        // %5B and %5D are decoded to brackets so the check can match userAnswers[0][id].
        String saved = forms.get(2).replace("%5B", "[").replace("%5D", "]");
        assertTrue(saved, saved.contains("userAnswers[0][id]=101") && saved.contains("userAnswers[0][answer]=1")
                && saved.contains("userAnswers[1][id]=102") && saved.contains("sectionIndex=2") && saved.contains("sec=35"));
        // The finish form is the only one that is checked to carry no userId.
        assertFalse(forms.get(3), forms.get(3).contains("userId"));
        assertTrue(forms.get(4), forms.get(4).contains("attemptId=77"));
        assertTrue(report.getStats().isPassed());
        assertEquals("80", report.getStats().getAttemptScore().getPercent());
        // A hide_score that is not true/false hides the score and is the review text.
        assertTrue(report.getSettings().getHideScore());
        assertEquals("Scored by your instructor", report.getSettings().getReview());
    }

    private static void layout(View view) {
        // Exactly 480 px wide and up to 4000 px tall, so every row of the section fits and is laid
        // out.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionRowsShowAnswersAndQuestionsAndReportAPick() throws Exception {
        // Question 101 has answer 1 preset. Question 102 has no answer.
        Section section = Section.parse(new JSONObject("{\"name\":\"Assessment\",\"index\":2,"
                + "\"answers\":[{\"id\":1,\"name\":\"Agree\"},{\"id\":2,\"name\":\"Disagree\"}],"
                + "\"questions\":[{\"id\":101,\"name\":\"Check the airway first\",\"answer\":1},{\"id\":102,\"name\":\"Call a doctor\"}]}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        VignetteAdapter adapter = new VignetteAdapter();
        List<String> picks = new ArrayList<>();
        adapter.setListener((sectionIndex, questionId, answer) -> picks.add(sectionIndex + "/" + questionId + "/" + answer));
        adapter.setSection(section);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        layout(list);

        // The five rows are the section header, one row each for the two answers, numbered from 0,
        // and one row each for the two questions, also numbered from 0.
        assertEquals(5, list.getChildCount());
        assertEquals("Assessment", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("0", text((ViewGroup) list.getChildAt(1), R.id.number));
        assertEquals("Disagree", text((ViewGroup) list.getChildAt(2), R.id.name));
        ViewGroup second = (ViewGroup) list.getChildAt(4);
        assertEquals("1", text(second, R.id.number));
        assertEquals("Call a doctor", text(second, R.id.question));
        RecyclerView firstStrip = list.getChildAt(3).findViewById(R.id.answers);
        assertEquals(2, firstStrip.getChildCount());
        // The preset answer 1 is the position in the strip, so child 1 is selected and child 0 is
        // not.
        assertTrue(firstStrip.getChildAt(1).isSelected());
        assertFalse(firstStrip.getChildAt(0).isSelected());

        RecyclerView secondStrip = second.findViewById(R.id.answers);
        secondStrip.getChildAt(0).performClick();
        // Tapping strip position 0 on question 102 reports section 2, question 102, answer 0 as
        // "2/102/0".
        assertEquals(List.of("2/102/0"), picks);
        // Laying the list out again makes the new pick show as selected.
        layout(list);
        assertTrue(secondStrip.getChildAt(0).isSelected());
    }
}
