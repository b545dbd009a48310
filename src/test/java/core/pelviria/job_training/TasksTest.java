/*
 * Robolectric tests for Activity_Tasks, the task list of a training shown for the signed-in user
 * or for a chosen member, and for Activity_SelectMember, which hosts the member list. open() waits
 * for the list adapter, expands every group and lays the list out, so rows can be reached by
 * flattened position: 0 is task 31, 1 its file row, 2 task 32, 3 its file row. The upload test
 * follows picker result, then savefiles, then check_task, then a reload of the list. Requests are
 * checked after the fact through last() and the recorded request bodies.
 */
package core.pelviria.job_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import training.Member;
import training.MemberListFragment;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    static final String LIST = "/course/training/actions.php?action=list_tasks";
    /**
     * Two tasks under parent 9: task 31 has no file yet, and task 32 is completed with a PDF path
     * and URL.
     */
    static final String TASKS = "{\"tasks\":[{\"id\":31,\"parentId\":9,\"name\":\"Load the pallet\",\"completed\":false,\"path\":\"\",\"url\":\"\"},"
            + "{\"id\":32,\"parentId\":9,\"name\":\"Sign the log\",\"completed\":true,\"path\":\"logs/log.pdf\",\"url\":\"https://files.example/logs/log.pdf\"}]}";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // With no member passed, check_task sends this stored id as user_id 42.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").commit();
        // Granted up front so a storage permission prompt cannot stand between a button tap and
        // the intent the test expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** The task list as a training's page opens it, for the user (member null) or a member; every task open. */
    private Activity_Tasks open(Member member) throws Exception {
        // courseId is passed as a long, and it comes back as course_id 77 in check_task.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Tasks.class)
                .putExtra("trainingId", 5).putExtra("trainingTitle", "Forklift basics").putExtra("action_bar_title", "Forklift basics")
                .putExtra("courseId", 77L).putExtra("member", member);
        Activity_Tasks screen = Robolectric.buildActivity(Activity_Tasks.class, intent).setup().get();
        ExpandableListView list = screen.findViewById(R.id.tasksList);
        // The adapter is set only once the list_tasks answer has been loaded.
        LmsServer.await(() -> list.getExpandableListAdapter() != null);
        // Expanded so the file rows exist as list children.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
        // A ListView creates no child views until measured and laid out; 1080 by 1920 leaves room
        // for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The requests of one action, in the order received. */
    private HttpUrl last(String action) {
        // The loop keeps overwriting the result going forward, so it returns the latest matching
        // URL, not a list, or null when none matched.
        HttpUrl found = null;
        for (RecordedRequest request : lms.received) {
            if (action.equals(request.getRequestUrl().queryParameter("action"))) found = request.getRequestUrl();
        }
        return found;
    }

    @Test
    public void memberTasksAreListedUnderTheMember() throws Exception {
        lms.answer(LIST, TASKS);
        // Member 8 makes the list load that member's tasks instead of the user's.
        Activity_Tasks screen = open(new Member(8, "Bo Chen", "", 0));

        ExpandableListView list = screen.findViewById(R.id.tasksList);
        assertEquals("Load the pallet", text(list.getChildAt(0), R.id.task_name));
        // Task 31 has an empty path, so its file row reads "No file uploaded".
        assertEquals("No file uploaded", text(list.getChildAt(1), R.id.file_name));
        assertEquals("Sign the log", text(list.getChildAt(2), R.id.task_name));
        assertEquals("Bo Chen", ((TextView) screen.findViewById(R.id.memberName)).getText().toString());
        // The completed label stays hidden when a member's tasks are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.completedLabel).getVisibility());
        assertEquals("Forklift basics", screen.getTitle().toString());
        HttpUrl sent = last("list_tasks");
        assertEquals("5", sent.queryParameter("training_id"));
        // user_id is the member's id 8, not the stored 42.
        assertEquals("8", sent.queryParameter("user_id"));
    }

    @Test
    public void uploadedFileIsSavedAndCheckedThenTheListReloads() throws Exception {
        // answer returns the server, so the three answers chain; savefiles answers with the S3
        // name and the original name.
        lms.answer(LIST, TASKS).answer("/common/upload/savefiles.php", "{\"src\":[{\"filename\":\"s3/pallet.jpg\",\"original\":\"pallet.jpg\"}]}")
                .answer("/course/training/actions.php?action=check_task", "{\"status\":1}");
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        DownloadManager.init();
        File picked = new File(Files.createTempDirectory("picked").toFile(), "pallet.jpg");
        // Four bytes, so the upload form must report size 4.
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        Activity_Tasks screen = open(null);

        ((ExpandableListView) screen.findViewById(R.id.tasksList)).getChildAt(1).findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker result hands back the temporary file as the chosen document.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Done once check_task was sent and the newest request is list_tasks, the reload that
        // follows the check.
        LmsServer.await(() -> last("check_task") != null && lms.received.get(lms.received.size() - 1).getRequestUrl().queryParameter("action").equals("list_tasks"));

        String form = lms.last("/common/upload/savefiles.php").getBody().readUtf8();
        // The form is URL-encoded, so files%5B0%5D%5Bkey%5D is files[0][key]; sourceId is task 31,
        // sourceId2 its parent 9.
        assertTrue(form, form.contains("sourceId=31") && form.contains("sourceId2=9") && form.contains("source=homeassignments")
                && form.contains("files%5B0%5D%5Bkey%5D=pallet.jpg") && form.contains("files%5B0%5D%5Bsize%5D=4"));
        HttpUrl check = last("check_task");
        assertEquals("31", check.queryParameter("task_id"));
        assertEquals("pallet.jpg", check.queryParameter("filename"));
        // filenameS3 comes from the savefiles answer, filename from the picked file.
        assertEquals("s3/pallet.jpg", check.queryParameter("filenameS3"));
        assertEquals("1", check.queryParameter("check"));
        assertEquals("77", check.queryParameter("course_id"));
        assertEquals("42", check.queryParameter("user_id"));
    }

    @Test
    public void confirmedDeleteResetsTheTaskFile() throws Exception {
        lms.answer(LIST, TASKS).answer("/course/training/actions.php?action=check_task", "{\"status\":1}");
        Activity_Tasks screen = open(null);
        ExpandableListView list = screen.findViewById(R.id.tasksList);

        // The first round cancels and the second confirms, on the same row-3 delete button.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getChildAt(3).findViewById(R.id.delete_button).performClick();
            // Idling the main looper lets the dialog fragment be added before it is looked up by
            // tag.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteDialogTag")).getDialog();
            ((AlertDialog) dialog).getButton(button).performClick();
        }
        LmsServer.await(() -> last("check_task") != null && lms.received.get(lms.received.size() - 1).getRequestUrl().queryParameter("action").equals("list_tasks"));

        // Exactly one check_task proves the cancelled round sent nothing.
        assertEquals(1, lms.received.stream().filter(r -> "check_task".equals(r.getRequestUrl().queryParameter("action"))).count());
        HttpUrl check = last("check_task");
        assertEquals("32", check.queryParameter("task_id"));
        // Deleting sends check 0 for task 32, which clears its file.
        assertEquals("0", check.queryParameter("check"));
    }

    @Test
    public void viewOpensTheTaskFile() throws Exception {
        lms.answer(LIST, TASKS);
        Activity_Tasks screen = open(null);
        ExpandableListView list = screen.findViewById(R.id.tasksList);

        list.getChildAt(3).findViewById(R.id.view_button).performClick();
        // View opens the task's URL directly, with the PDF type taken from the file.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.example/logs/log.pdf", opened.getDataString());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void unsupportedFileIsNotUploaded() throws Exception {
        lms.answer(LIST, TASKS);
        // The .exe name is refused before any upload, so no S3 directory is prepared here.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "setup.exe");
        Files.write(picked.toPath(), new byte[]{1});
        Activity_Tasks screen = open(null);

        ((ExpandableListView) screen.findViewById(R.id.tasksList)).getChildAt(1).findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LmsServer.await(() -> "File type not supported".equals(ShadowToast.getTextOfLatestToast()));
        // No savefiles request was ever recorded.
        assertNull(lms.last("/common/upload/savefiles.php"));
    }

    @Test
    public void selectMemberHostsTheTrainingsMemberList() {
        // This screen takes snake_case extra names, unlike Activity_Tasks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_SelectMember.class).putExtra("training_id", 5)
                .putExtra("training_title", "Forklift basics").putExtra("training_evaluation", true).putExtra("action_bar_title", "Members");
        Activity_SelectMember screen = Robolectric.buildActivity(Activity_SelectMember.class, intent).setup().get();

        // The container must hold a MemberListFragment that received the training extras as
        // arguments.
        Fragment members = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(members instanceof MemberListFragment);
        assertEquals(5, members.getArguments().getInt("training_id"));
        assertEquals("Forklift basics", members.getArguments().getString("training_title"));
        assertTrue(members.getArguments().getBoolean("training_evaluation"));
        assertEquals("Members", screen.getTitle().toString());
        assertFalse(screen.isFinishing());
    }
}
