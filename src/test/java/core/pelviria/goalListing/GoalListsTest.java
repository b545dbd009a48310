/*
 * Binds goal rows and assigned-goal rows into a RecyclerView on a bare host activity, with no
 * server involved, and checks the text, visibility, and progress each row shows. Goals are built
 * from JSON with each adapter's model parser, handed to the adapter, and read back through the row
 * helper. The helper forces a layout pass and returns the view at a given position. Each test ends
 * by clicking a row and checking that its item reached the adapter's listener.
 */
package core.pelviria.goalListing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ee.AssignedGoal;
import ee.Goal;

import java.util.ArrayList;
import java.util.Arrays;

import miraro.pelviria.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalListsTest {

    private RecyclerView list;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The list is the host's whole content, so it can be measured and laid out on its own.
        host.setContentView(list);
    }

    private View row(int position) {
        list.measure(0, 0);
        // A 5000-pixel height leaves room for every row, so findViewByPosition finds each one
        // instead of null.
        list.layout(0, 0, 1080, 5000);
        // Runs pending main-thread work so binding has finished before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goalRowsShowTypeStatusAndTasksAndOpenTheGoal() throws Exception {
        GoalListAdapter adapter = new GoalListAdapter();
        ArrayList<Goal> opened = new ArrayList<>();
        adapter.setListener(opened::add);
        // The first goal is complete (progress 100), the second is archived at 40, and the third
        // is personal with no tasks key.
        adapter.setGoals(new ArrayList<>(Arrays.asList(
                Goal.fromJson(new JSONObject("{\"title\":\"Cut waste\",\"description\":\"<b>Less</b> waste\",\"note\":\"\",\"author\":{\"name\":\"Ann Lee\"},"
                        + "\"type\":\"Assigned by Supervisor\",\"image\":\"https://files.lms.example/g.png\",\"progress\":100,\"tasks\":3}")),
                Goal.fromJson(new JSONObject("{\"title\":\"Old goal\",\"note\":\"Kept\",\"author\":{\"name\":\"Bo Chan\"},\"type\":\"Organizational\","
                        + "\"image\":\"https://files.lms.example/g.png\",\"progress\":40,\"archived\":true,\"tasks\":1}")),
                Goal.fromJson(new JSONObject("{\"title\":\"Learn\",\"author\":{\"name\":\"Cy Diaz\"},\"type\":\"Personal\",\"image\":\"https://files.lms.example/g.png\",\"progress\":50}")))));
        list.setAdapter(adapter);

        View first = row(0);
        assertEquals("Cut waste", text(first, R.id.goalTitle));
        // Markup in the description is dropped, so "<b>Less</b> waste" shows as "Less waste".
        assertEquals("Less waste", text(first, R.id.description));
        // An empty note hides the note view; the second goal's note "Kept" is shown.
        assertEquals(View.GONE, first.findViewById(R.id.goalNote).getVisibility());
        assertEquals("by Ann Lee", text(first, R.id.goalAuthor));
        // A type of "Assigned by Supervisor" is shown as "by Supervisor", while other types such
        // as "Personal" are shown unchanged.
        assertEquals("by Supervisor", text(first, R.id.goalType));
        // Progress 100 shows "Completed" in place of the progress bar.
        assertEquals("Completed", text(first, R.id.goalStatus));
        assertEquals(View.GONE, first.findViewById(R.id.goalProgress).getVisibility());
        // The task count is pluralised: 3 gives "3 tasks" and 1 gives "1 task".
        assertEquals("3 tasks", text(first, R.id.taskCount));

        View second = row(1);
        // An archived goal shows "Archived" even though its progress is only 40.
        assertEquals("Archived", text(second, R.id.goalStatus));
        assertEquals("Kept", text(second, R.id.goalNote));
        assertEquals("1 task", text(second, R.id.taskCount));

        View third = row(2);
        assertEquals("Personal", text(third, R.id.goalType));
        assertEquals(View.VISIBLE, third.findViewById(R.id.goalProgress).getVisibility());
        // The bar holds ten times the percent, so 50 becomes 500 (and 42 becomes 420 below).
        assertEquals(500, ((ProgressBar) third.findViewById(R.id.goalProgress)).getProgress());
        // With no tasks key, the task count is hidden.
        assertEquals(View.GONE, third.findViewById(R.id.taskCount).getVisibility());

        // Clicking the whole row passes that row's goal to the listener.
        second.performClick();
        assertEquals("Old goal", opened.get(0).getTitle());
    }

    @Test
    public void assignedGoalRowsShowProgressOrTheMessage() throws Exception {
        AssignedGoalAdapter adapter = new AssignedGoalAdapter();
        ArrayList<AssignedGoal> opened = new ArrayList<>();
        adapter.setListener(opened::add);
        adapter.setItems(new ArrayList<>(Arrays.asList(
                AssignedGoal.fromJson(new JSONObject("{\"title\":\"Sell more\",\"image\":\"https://files.lms.example/g.png\",\"progress\":42}")),
                AssignedGoal.fromJson(new JSONObject("{\"title\":\"Not started\",\"image\":\"https://files.lms.example/g.png\",\"progress\":null}")))));
        list.setAdapter(adapter);

        View first = row(0);
        assertEquals("Sell more", text(first, R.id.assignedGoalTitle));
        assertEquals("42%", text(first, R.id.progressPercent));
        assertEquals(420, ((ProgressBar) first.findViewById(R.id.goalProgress)).getProgress());
        assertEquals(View.GONE, first.findViewById(R.id.emptyMessage).getVisibility());

        View second = row(1);
        assertEquals("No assigned Goals", text(second, R.id.emptyMessage));
        assertEquals(View.VISIBLE, second.findViewById(R.id.emptyMessage).getVisibility());
        // The progress container is made INVISIBLE rather than GONE, so it keeps its space in the
        // row.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.progressContainer).getVisibility());

        // On assigned-goal rows the click is wired to rowContainer, and it still passes the item
        // through.
        second.findViewById(R.id.rowContainer).performClick();
        assertEquals("Not started", opened.get(0).getTitle());
    }
}
