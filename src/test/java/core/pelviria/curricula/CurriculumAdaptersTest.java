/*
 * Binds the curriculum adapters in a RecyclerView inside a PelviriaActivity and checks row texts
 * and click routing. CurriculumListAdapter shows learning paths: it pluralises counts, labels
 * progress and time spent, and forwards clicks to the ItemListener. A locked path shows a dialog
 * fragment instead of being forwarded. CurriculumAdapter shows steps of mixed kinds, labels each
 * by type and subtype, and hands a clicked item to its callback. Both tests collect chosen items
 * in one list, so its size also counts the calls.
 */
package core.pelviria.curricula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.curriculum.CourseItem;
import app.curriculum.CurriculumItem;
import app.curriculum.EventItem;
import app.curriculum.LearningPathItem;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class CurriculumAdaptersTest {

    private PelviriaActivity activity;
    private RecyclerView list;
    private final List<Object> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        // Academy 7 is stored before the activity is built, so it is in place when the screen
        // starts.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
        activity = Robolectric.buildActivity(PelviriaActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /** Lays the list out and returns its row at the position. */
    private View row(int position) {
        // Exact specs give the list a fixed 480 by 2000 size, so rows are laid out and bound; a
        // position without a bound holder would make itemView throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void curriculumListShowsItsPathsAndOpensTheUnlockedOnes() throws Exception {
        List<LearningPathItem> paths = new ArrayList<>();
        // stepCount 3 reads "3 Steps" while stepCount 1 below reads "1 Step", and supplementalId 2
        // is shown as a count of supplemental material.
        paths.add(LearningPathItem.fromJson(new JSONObject("{\"title\":\"Forklift path\",\"stepCount\":3,\"supplementalId\":\"2\","
                + "\"required\":true,\"progress\":40,\"timeSpent\":\"1:00:00\"}")));
        paths.add(LearningPathItem.fromJson(new JSONObject("{\"title\":\"Crane path\",\"stepCount\":1,\"locked\":true,\"lockedMessage\":\"Finish the forklift path first\"}")));
        CertificatesListener.ItemListener listener = new CertificatesListener.ItemListener() {
            public void onLearningPathSelected(LearningPathItem item) { chosen.add(item); }
            public void onCourseSelected(CourseItem item) { chosen.add(item); }
            public void onEventSelected(EventItem item) { chosen.add(item); }
        };
        // The course and event lists are empty, so the rows are just the two paths in order.
        list.setAdapter(new CurriculumListAdapter(paths, new ArrayList<>(), new ArrayList<>(), true, false, listener, activity, true));

        View first = row(0);
        assertEquals("Forklift path", text(first, R.id.path_title));
        assertEquals("3 Steps", text(first, R.id.steps_text));
        assertEquals("2 Supplemental material", text(first, R.id.supplemental_text));
        assertEquals("40%", text(first, R.id.percent_text));
        assertEquals("Time spent: 1:00:00", text(first, R.id.extra_label));
        // The not-needed notice stays hidden for a required path.
        assertEquals(View.GONE, first.findViewById(R.id.not_needed_text).getVisibility());
        first.performClick();
        assertEquals(List.of(paths.get(0)), chosen);

        // A locked path tells why instead of opening.
        View locked = row(1);
        assertEquals("1 Step", text(locked, R.id.steps_text));
        locked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The locked path opens a dialog tagged "dialog" and never reaches the listener, so chosen
        // still holds only the first path.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(1, chosen.size());
    }

    @Test
    public void stepsShowTheirKindAndOpenWhenChosen() throws Exception {
        ArrayList<CurriculumItem> steps = new ArrayList<>();
        steps.add(CurriculumItem.fromJson(new JSONObject("{\"title\":\"Forklift basics\",\"type\":\"Course\",\"code\":\"\",\"progress\":25}")));
        // Subtype iltEvents is labelled as an in-class event, and the details text is built from
        // the start and end times, beginning with "09:00 - ".
        steps.add(CurriculumItem.fromJson(new JSONObject("{\"title\":\"Safety Day\",\"type\":\"Event\",\"subtype\":\"iltEvents\",\"code\":\"\","
                + "\"startDate\":\"2025-05-14\",\"endDate\":\"2025-05-14\",\"startTime\":\"09:00\",\"endTime\":\"11:00\"}")));
        steps.add(CurriculumItem.fromJson(new JSONObject("{\"title\":\"Crane path\",\"type\":\"LearningPath\",\"code\":\"\"}")));
        // The first lambda does nothing; chosen::add receives each clicked step.
        list.setAdapter(new CurriculumAdapter(list, steps, () -> { }, chosen::add, false, false));

        View course = row(0);
        assertEquals("Course", text(course, R.id.type_label));
        assertEquals("Forklift basics", text(course, R.id.title_text));
        assertEquals("25%", text(course, R.id.percent_text));
        View event = row(1);
        assertEquals("In-class event", text(event, R.id.type_label));
        assertTrue(text(event, R.id.details_text), text(event, R.id.details_text).contains("09:00 - "));
        // Type LearningPath gets the label "Learning path".
        assertEquals("Learning path", text(row(2), R.id.type_label));
        event.performClick();
        // Only the clicked event is passed on, since no other row was clicked.
        assertEquals(List.of(steps.get(1)), chosen);
    }
}
