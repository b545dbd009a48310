/*
 * Drives the job-training task screen against a local LmsServer that replays canned answers keyed
 * by path and action. It then checks both the rows shown and the form bodies the screen posted.
 * Each test registers its answers first, opens the activity through open, and waits with
 * LmsServer.await until the RecyclerView has bound its rows. The academy stored in preferences
 * during setUp supplies the acadId every task-list request must carry. The trainer flag in the
 * task-list answer decides whether a check posts postMarkTaskAsStudent or postMarkTaskAsTrainer.
 */
package core.schoox.job_training_new.job_training_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.SignatureDialog;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

/**
 * Robolectric supplies a real Application, view inflation and local broadcasts, so the activity
 * runs in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class JobTrainingCardTest {

    /**
     * Path shared by every job-training request; each canned answer appends ?action=..., and
     * lms.last(ACTIONS) reads the latest request to this path whatever its action.
     */
    static final String ACTIONS = "/ajax/ojt/actions.php";
    /**
     * Stored as newAcademiesJson in setUp; its academy id 7 is what the task-list form is expected
     * to send as acadId=7.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}";

    /**
     * A fresh server per test instance, started in setUp and stopped in tearDown, so canned
     * answers do not carry into other tests.
     */
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The flag is static, and HttpHelperTest shows a failed token refresh sets it true, so it
        // is reset before this screen makes requests.
        AppUtils.loggedOut = false;
        // commit writes synchronously, so the academy is stored before the activity is built and
        // reads it.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES).commit();
        // Clears cached session values so nothing read by an earlier test is reused.
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * canSign is fixed at true, trainer picks the role, and tasks is spliced raw between the
     * brackets, so callers join task objects with commas: PALLET + "," + LOG gives two rows.
     */
    private static String tasks(boolean trainer, boolean showTasks, String tasks) {
        return "{\"data\":{\"trainer\":" + trainer + ",\"showTasks\":" + showTasks + ",\"canSign\":true,\"tasks\":[" + tasks + "]}}";
    }

    /**
     * A task with only a sign-off block, placed in row 0 where the tests click its check box.
     */
    private static final String PALLET = "{\"id\":31,\"name\":\"Load the pallet\",\"signOff\":{\"learnerSignedOff\":false}}";
    /**
     * A task needing a signature with an empty imageUrl; in the trainer test its row shows a
     * visible sign button.
     */
    private static final String LOG = "{\"id\":32,\"name\":\"Sign the log\",\"signature\":{\"required\":true,\"imageUrl\":\"\",\"uploadUrl\":\"https://files.example/sign/32\"}}";

    /**
     * Opens job 5 of type 2 for the given trainee; these extras come back as jid=5, userId and
     * jtType=2 in the posted form. setup() runs create, start and resume, so loading has begun on
     * return.
     */
    private Activity_JobTraining open(long traineeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTraining.class)
                .putExtra("id", 5L).putExtra("trainee_id", traineeId).putExtra("jt_type", 2L);
        return Robolectric.buildActivity(Activity_JobTraining.class, intent).setup().get();
    }

    /**
     * Reads a laid-out child, so index must be below getChildCount; callers await the row count
     * first.
     */
    private static View row(RecyclerView list, int index) {
        return list.getChildAt(index);
    }

    @Test
    public void traineeSeesTheTasksAndChecksOneOff() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", tasks(false, true, PALLET + "," + LOG));
        lms.answer(ACTIONS + "?action=postMarkTaskAsStudent", "{\"status\":1,\"data\":{\"task\":{\"learnerSignedOff\":true}}}");
        Activity_JobTraining screen = open(8);
        RecyclerView list = screen.findViewById(R.id.tasks_list);
        // Rows appear only after the answer is handled asynchronously, so the test polls until
        // both are bound.
        LmsServer.await(() -> list.getChildCount() == 2);

        assertEquals("Load the pallet", ((TextView) row(list, 0).findViewById(R.id.task_name)).getText().toString());
        // Here the latest request to the actions path is still the task-list load, so its body
        // shows what the screen asked for.
        String form = lms.last(ACTIONS).getBody().readUtf8();
        assertTrue(form, form.contains("acadId=7") && form.contains("jid=5") && form.contains("userId=8") && form.contains("jtType=2"));

        // Counts update-ojt-course-status broadcasts; one arriving shows the mark answer has been
        // handled.
        AtomicInteger statusUpdates = new AtomicInteger();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statusUpdates.incrementAndGet();
            }
        }, new IntentFilter("update-ojt-course-status"));
        ((CheckBox) row(list, 0).findViewById(R.id.task_check)).performClick();
        // Waiting on the broadcast rather than the request ensures the reply with learnerSignedOff
        // true was applied before the box state is checked.
        LmsServer.await(() -> statusUpdates.get() == 1);
        form = lms.last(ACTIONS).getBody().readUtf8();
        assertTrue(form, form.contains("tid=31") && form.contains("value=true") && form.contains("userId=8"));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.task_check)).isChecked());
    }

    @Test
    public void trainerChecksOffAndSignsATask() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", tasks(true, true, PALLET + "," + LOG));
        lms.answer(ACTIONS + "?action=postMarkTaskAsTrainer", "{\"status\":1,\"data\":{\"task\":{\"trainerSignedOff\":true}}}");
        Activity_JobTraining screen = open(8);
        RecyclerView list = screen.findViewById(R.id.tasks_list);
        LmsServer.await(() -> list.getChildCount() == 2);

        ((CheckBox) row(list, 0).findViewById(R.id.task_check)).performClick();
        // Awaiting on the URL skips the earlier task-list request still held as lms.last until the
        // trainer mark is posted.
        LmsServer.await(() -> lms.last(ACTIONS).getRequestUrl().toString().contains("postMarkTaskAsTrainer"));
        assertTrue(lms.last(ACTIONS).getBody().readUtf8().contains("tid=31"));

        // Row 1 is LOG, whose required signature has no image yet, so the trainer is offered a
        // sign button.
        View sign = row(list, 1).findViewById(R.id.sign_button);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        // An always-true condition, used only to let pending work run before the fragment manager
        // is read.
        LmsServer.await(() -> true);
        // The signature dialog lives in the card fragment's child manager, not the activity's, so
        // the search goes through the fragment in fragment_container.
        Fragment card = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean dialogShown = false;
        for (Fragment shown : card.getChildFragmentManager().getFragments()) {
            dialogShown |= shown instanceof SignatureDialog;
        }
        assertTrue(dialogShown);
    }

    @Test
    public void aMarkThatMakesANewRowLeavesTheFirstRowAsItWas() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", tasks(true, true, PALLET));
        // The "new":1 flag in the mark reply makes the screen add a second row, so two rows are
        // awaited after the click.
        lms.answer(ACTIONS + "?action=postMarkTaskAsTrainer", "{\"status\":1,\"data\":{\"task\":{\"trainerSignedOff\":true,\"new\":1}}}");
        RecyclerView list = open(8).findViewById(R.id.tasks_list);
        LmsServer.await(() -> list.getChildCount() == 1);
        ((CheckBox) row(list, 0).findViewById(R.id.task_check)).performClick();
        LmsServer.await(() -> list.getChildCount() == 2);
        assertTrue(!((CheckBox) row(list, 0).findViewById(R.id.task_check)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.task_check)).isChecked());
    }

    @Test
    public void blockedChecksAndFailedLoads() throws Exception {
        // A trainee may not change what the trainer checked off: the check goes back and a dialog says why.
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", tasks(false, true,
                "{\"id\":31,\"name\":\"Load the pallet\",\"signOff\":{\"trainerSignedOff\":true}}"));
        Activity_JobTraining screen = open(8);
        RecyclerView list = screen.findViewById(R.id.tasks_list);
        LmsServer.await(() -> list.getChildCount() == 1);
        CheckBox check = row(list, 0).findViewById(R.id.task_check);
        check.performClick();
        LmsServer.await(() -> true);
        // The click toggled the box, and the screen set it back because the trainer had already
        // signed this task off.
        assertTrue(!check.isChecked());
        Fragment card = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The dialog is looked up by its tag in the card's child fragment manager.
        assertTrue(card.getChildFragmentManager().findFragmentByTag("preventStudentActionTrainerChecked") instanceof AlertDialogFragment);

        // An answer that is not the task list shows the empty state.
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", "{\"status\":500}");
        // A second activity in the same test; this answer has no data object with tasks, so no
        // rows can be built.
        Activity_JobTraining empty = open(8);
        LmsServer.await(() -> empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("No available tasks", ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
    }
}
