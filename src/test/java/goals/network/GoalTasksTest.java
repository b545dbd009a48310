/*
 * Drives the goal card's Tasks tab under Robolectric against a local LMS server, covering paging,
 * server-side sorting, adding and editing through the create-task screen, deferred deletion with
 * undo, a refused deletion and status changes. setUp stores an academy, registers a local receiver
 * for "updateNumberOfTasks" broadcasts, answers the goal request and waits for the card header
 * before any test runs. Each test then calls openTasks, which answers a two-task first page and an
 * empty page from offset 2, so the list settles at two rows. Requests are checked afterwards
 * through last and form, which read the recorded requests newest first.
 */
package goals.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.pelviria.goalCard.Activity_CreateTask;
import core.pelviria.goalCard.Activity_GoalCard;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import java.time.Duration;
import java.util.ArrayList;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoalTasksTest {

    /**
     * Every goal action shares this path; the action travels as a query parameter, which is what
     * last matches on.
     */
    static final String ACTIONS = "/ajax/goals/actions.php";
    /**
     * A two-task page whose hasMore flag is filled in by String.format: "true" makes the tab ask
     * for the page from offset 2, and "false" stops it after this page.
     */
    static final String TASKS = "{\"tasks\":[{\"id\":1,\"name\":\"Draft plan\",\"dueDate\":\"2025-03-01\",\"status\":\"Open\",\"assignedTo\":\"Ann Lee\"},"
            + "{\"id\":2,\"name\":\"Review costs\",\"dueDate\":\"2025-04-01\",\"status\":\"Open\",\"assignedTo\":\"Bo Chan\"}],\"hasMore\":%s,\"canAddTask\":true}";
    /**
     * An empty final page, answered for offset 2, so paging stops with the list still holding two
     * items.
     */
    static final String NO_MORE = "{\"tasks\":[],\"hasMore\":false,\"canAddTask\":true}";

    private final LmsServer lms = new LmsServer();
    /**
     * Holds every task-count broadcast in arrival order; tests read the numberTasks extra of the
     * first or newest one.
     */
    private final ArrayList<Intent> counts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            counts.add(intent);
        }
    };
    private Activity_GoalCard card;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The server is started first so that the goal request sent during activity setup has an
        // answer waiting.
        lms.start();
        // This flag is static and lives for the whole process, so it is set before the activity is
        // built.
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // The receiver is registered before the card is built so that no count broadcast is
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("updateNumberOfTasks"));
        lms.answer(ACTIONS + "?action=getGoal", "{\"goal\":{\"title\":\"Cut waste\",\"type\":\"Personal\",\"image\":\"\",\"canEdit\":true}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GoalCard.class)
                .putExtra("goal_id", 12L).putExtra("user_id", 5L).putExtra("view_type", "my-goals");
        // setup() runs the activity through create, start and resume, which sends the goal
        // request; that answer arrives asynchronously.
        card = Robolectric.buildActivity(Activity_GoalCard.class, intent).setup().get();
        // Waiting for the header keeps the tests from touching the tabs before the goal answer has
        // been shown.
        LmsServer.await(() -> card.findViewById(R.id.HEADER_LAYOUT).getVisibility() == View.VISIBLE);
        list = card.findViewById(R.id.taskRecycler);
    }

    @After
    public void tearDown() throws Exception {
        // LocalBroadcastManager is one instance per process, so without this the receiver would
        // keep collecting broadcasts into an old test's list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        lms.stop();
    }

    /** The last request for the action, or null. */
    private RecordedRequest last(String action) {
        // Walks from newest to oldest so the latest request for the action wins; returns null when
        // none matched, which callers use as a wait condition.
        for (int i = lms.received.size() - 1; i >= 0; i--) {
            if (action.equals(lms.received.get(i).getRequestUrl().queryParameter("action"))) return lms.received.get(i);
        }
        return null;
    }

    private String form(String action) {
        // The action must already have been requested. clone() reads a copy of the body buffer so
        // the same request can be read again by a later call, and Uri.decode undoes the
        // percent-encoding so callers can search for plain "key=value".
        return Uri.decode(last(action).getBody().clone().readUtf8());
    }

    /** Opens the Tasks tab with the first page's answer; the next page (from offset 2) has none. */
    private void openTasks(String firstPage) throws Exception {
        // Both answers are registered before the tab is shown, because selecting it starts the
        // first load.
        lms.answer(ACTIONS + "?action=getTasks", firstPage).answer(ACTIONS + "?action=getTasks&offset=2", NO_MORE);
        ((ViewPager) card.findViewById(R.id.VIEW_PAGER)).setCurrentItem(1);
        // Two bound child views mean the first page has been shown.
        LmsServer.await(() -> list.getChildCount() == 2);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text matches exactly, or
     * null; it finds the sort dialog's radio button and the "Undo" action, which have no ids here.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tasksArePagedSortedAddedAndEdited() throws Exception {
        openTasks(String.format(TASKS, "true"));
        // The latest getTasks body carrying offset=2 proves the second page was requested; the
        // count staying at 2 shows the empty page added nothing.
        LmsServer.await(() -> form("getTasks").contains("offset=2") && list.getAdapter().getItemCount() == 2);
        assertEquals("Draft plan", text(list.getChildAt(0), R.id.taskName));
        assertEquals("Bo Chan", text(list.getChildAt(1), R.id.taskAssignedTo));
        // The add button is visible because the page answers canAddTask true.
        assertEquals(View.VISIBLE, card.findViewById(R.id.addButton).getVisibility());

        // This answer replaces the getTasks answer and lists the tasks in reverse, so the row
        // order afterwards shows that the list follows the server's order.
        lms.answer(ACTIONS + "?action=getTasks", "{\"tasks\":[{\"id\":2,\"name\":\"Review costs\"},{\"id\":1,\"name\":\"Draft plan\"}],\"hasMore\":false,\"canAddTask\":true}");
        card.findViewById(R.id.sortButton).performClick();
        // Idling the main looper lets the sort dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) withText(sort.getWindow().getDecorView(), "Title \u2193")).setChecked(true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LmsServer.await(() -> list.getChildCount() > 0 && "Review costs".equals(text(list.getChildAt(0), R.id.taskName)));
        String sent = form("getTasks");
        // A new sort restarts from offset 0 and carries goal 12 from the card's goal_id extra.
        assertTrue(sent, sent.contains("sortBy=title") && sent.contains("sort=DESC") && sent.contains("offset=0") && sent.contains("goalId=12"));
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.relatedRecycler)).getAdapter().getItemCount());

        card.findViewById(R.id.addButton).performClick();
        // The add button starts the create-task screen for a result, passing on the goal id.
        ShadowActivity.IntentForResult create = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Activity_CreateTask.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(12L, create.intent.getLongExtra("goal_id", 0));
        Task added = Task.fromJson(new JSONObject("{\"id\":3,\"name\":\"Call suppliers\",\"dueDate\":\"2025-05-01\",\"status\":\"Open\"}"));
        // A result with editable false is taken as a new task: it goes to the top and the count
        // rises from 2 to 3, which the newest broadcast reports.
        shadowOf(card).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("editable_task", added).putExtra("editable", false));
        LmsServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Call suppliers", text(list.getChildAt(0), R.id.taskName));
        assertEquals(3, counts.get(counts.size() - 1).getIntExtra("numberTasks", 0));

        // After the add, row 1 is "Review costs", so its edit button opens that task.
        list.getChildAt(1).findViewById(R.id.editTask).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        assertEquals("Review costs", ((Task) edit.intent.getSerializableExtra("task")).getName());
        assertEquals(12L, edit.intent.getLongExtra("goal_id", 0));
        Task edited = Task.fromJson(new JSONObject("{\"id\":2,\"name\":\"Review costs\",\"dueDate\":\"2025-06-30\",\"status\":\"Open\"}"));
        // A result with editable true updates the existing row in place, so row 1 then shows the
        // new due date.
        shadowOf(card).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("editable_task", edited).putExtra("editable", true));
        LmsServer.await(() -> "2025-06-30".equals(text(list.getChildAt(1), R.id.taskDueDate)));
    }

    @Test
    public void aDeletedTaskIsSentUnlessUndoneAndAStatusChangeShowsTheTask() throws Exception {
        // Status 0 accepts the deletion; the changeTaskStatus answer returns task 2 as Completed.
        lms.answer(ACTIONS + "?action=deleteTask", "{\"status\":0}")
                .answer(ACTIONS + "?action=changeTaskStatus", "{\"task\":{\"id\":2,\"name\":\"Review costs\",\"status\":\"Completed\"}}");
        openTasks(String.format(TASKS, "false"));

        // Delete removes the row from the adapter at once, but the request is held back until the
        // undo window has passed.
        list.getChildAt(0).findViewById(R.id.deleteTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Advancing the clock by 3600 ms lets the held deletion go out, after which a count of 1
        // is broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        LmsServer.await(() -> last("deleteTask") != null && !counts.isEmpty());
        assertTrue(form("deleteTask").contains("taskId=1"));
        assertEquals(1, counts.get(0).getIntExtra("numberTasks", 0));

        list.getChildAt(0).findViewById(R.id.deleteTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting "Review costs" leaves the list empty until Undo is pressed.
        assertEquals(0, list.getAdapter().getItemCount());
        withText(card.findViewById(R.id.coordinator), "Undo").performClick();
        // After Undo and a 4000 ms wait, the latest deleteTask still names task 1, so no deletion
        // of task 2 was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("Review costs", text(list.getChildAt(0), R.id.taskName));
        assertTrue(form("deleteTask").contains("taskId=1"));

        // Tapping the status sends changeTaskStatus for task 2, and the row shows the status from
        // the answer.
        list.getChildAt(0).findViewById(R.id.taskStatus).performClick();
        LmsServer.await(() -> list.getChildCount() > 0 && "Completed".equals(text(list.getChildAt(0), R.id.taskStatus)));
        assertTrue(form("changeTaskStatus").contains("taskId=2"));

        // The task whose status changed can still be deleted, and the request names it.
        list.getChildAt(0).findViewById(R.id.deleteTask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        LmsServer.await(() -> form("deleteTask").contains("taskId=2"));
    }

    @Test
    public void aRefusedDeletionPutsTheTaskBack() throws Exception {
        // Status 1 refuses the deletion.
        lms.answer(ACTIONS + "?action=deleteTask", "{\"status\":1}");
        openTasks(String.format(TASKS, "false"));
        // Row 1 holds "Review costs", task 2.
        list.getChildAt(1).findViewById(R.id.deleteTask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        // After the refusal, the task comes back to its old position with the count back at 2.
        LmsServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Review costs", text(list.getChildAt(1), R.id.taskName));
        assertTrue(form("deleteTask").contains("taskId=2"));
    }
}
