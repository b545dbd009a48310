/*
 * Checks the screen that lists an exam's questions for review, opened with the question list, the
 * sections, a title and the admin flag. The first test follows a question from its row under its
 * section to the details screen it starts. The second runs under the sw600dp qualifier, where a
 * click shows the details in place and starts nothing. The third opens the screen with no
 * questions and checks the empty-state message for each value of the admin flag. The `open` helper
 * builds every screen from an Intent and drains the main looper before any check.
 */
package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import examdata.Question;
import examdata.Section;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionResultsTest {

    /**
     * Runs before each test, so the stored academy JSON is in the preferences before any screen is
     * built.
     */
    @Before
    public void setUp() {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
    }

    /**
     * Builds the Intent with the extras keys the screen reads: "exam", "sections", "title" and
     * "byAdmin". `setup()` takes the activity through create, start and resume. It returns the
     * live activity so tests can query its views.
     */
    private static Activity_QuestionResults open(ArrayList<Question> questions, ArrayList<Section> sections, boolean byAdmin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_QuestionResults.class)
                .putExtra("exam", questions).putExtra("sections", sections).putExtra("title", "Forklift exam").putExtra("byAdmin", byAdmin);
        Activity_QuestionResults activity = Robolectric.buildActivity(Activity_QuestionResults.class, intent).setup().get();
        // Drains work posted to the main looper, such as list layout, so `getChildCount()` sees
        // the bound rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void questionsShowUnderTheirSectionsAndOpenTheirDetails() {
        // The second constructor argument matches a Section id, so questions 1 and 2 fall under
        // section 10 and question 3 under section 20.
        ArrayList<Question> questions = new ArrayList<>(List.of(new Question(1, 10, "Check the forks", 0, false),
                new Question(2, 10, "Test the horn", 0, false), new Question(3, 20, "Stack the pallets", 0, false)));
        // Section 30 has no questions, and the expected rows below hold no header for it, so a
        // section with no questions gets no header row.
        ArrayList<Section> sections = new ArrayList<>(List.of(new Section(10, "Safety"), new Section(20, "Loading"), new Section(30, "Unused")));
        Activity_QuestionResults activity = open(questions, sections, false);

        assertEquals("Forklift exam", activity.getSupportActionBar().getTitle().toString());
        assertEquals("View Results and Feedback", text(activity.findViewById(R.id.header_text)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_state_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.questions_list);
        List<String> rows = new ArrayList<>();
        // Collects the visible rows in order, section headers and questions alike, as plain text.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)));
        assertEquals(List.of("Safety", "Check the forks", "Test the horn", "Loading", "Stack the pallets"), rows);

        // Row 4 is "Stack the pallets": rows 0 to 3 are Safety, Check the forks, Test the horn and
        // Loading. The details screen must show its section "Loading" and "Question 3", taken from
        // its id.
        list.getChildAt(4).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_QuestionResultDetails.class.getName(), details.getComponent().getClassName());
        Activity_QuestionResultDetails detailsScreen = Robolectric.buildActivity(Activity_QuestionResultDetails.class, details).setup().get();
        assertEquals("Loading", text(detailsScreen.findViewById(R.id.section_name)));
        assertEquals("Question 3", text(detailsScreen.findViewById(R.id.question_number)));
        assertEquals("Stack the pallets", text(detailsScreen.findViewById(R.id.question_text)));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneScreenShowsTheDetailsBesideTheList() {
        ArrayList<Question> questions = new ArrayList<>(List.of(new Question(1, 10, "Check the forks", 0, false),
                new Question(2, 10, "Test the horn", 0, false)));
        Activity_QuestionResults activity = open(questions, new ArrayList<>(List.of(new Section(10, "Safety"))), false);
        assertEquals("Check the forks", text(activity.findViewById(R.id.question_text)));

        RecyclerView list = activity.findViewById(R.id.questions_list);
        // Child 2 is "Test the horn", after the Safety header and the first question. The click is
        // followed by an idle, so the in-place update runs before the text is read.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test the horn", text(activity.findViewById(R.id.question_text)));
        // In two-pane mode a click starts no activity, and the clicked row stays marked as
        // selected.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(list.getChildAt(2).isSelected());
    }

    @Test
    public void withoutQuestionsTheEmptyStateTellsWhy() {
        // A null section list is accepted when there are no questions. The list is GONE and the
        // empty layout is VISIBLE, the reverse of the INVISIBLE empty layout in the first test.
        Activity_QuestionResults activity = open(new ArrayList<>(), null, false);
        assertEquals("This exam has no questions", text(activity.findViewById(R.id.empty_message_text)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.questions_list).getVisibility());

        // With byAdmin true the empty message explains the admin completion instead, and the
        // score-edited line stays GONE.
        activity = open(new ArrayList<>(), null, true);
        assertEquals("The report is not available because this exam attempt has been marked as complete by an Admin",
                text(activity.findViewById(R.id.empty_message_text)));
        assertEquals(View.GONE, activity.findViewById(R.id.score_edited_text).getVisibility());
    }
}
