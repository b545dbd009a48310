/*
 * Robolectric tests for the trainer's screen for one task, covering picking a supporting document,
 * uploading and storing it, then marking the task with the server. Before each test the LmsServer
 * is started, the academy (id 7) is stored, the session cache is cleared, and the app's own
 * DownloadManager is initialised after "s3.local.dir" is pointed at a new temp directory. A local
 * receiver counts "update-ojt" broadcasts. After each test the receiver is unregistered, then the
 * server is stopped. open() builds the screen for task 31, pick() delivers a chosen file through
 * the activity-result shadow, and sent() finds the newest recorded request with a given action.
 */
package core.pelviria.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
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
import java.util.concurrent.atomic.AtomicInteger;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import ojt.Task;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TaskTrainerTest {

    /**
     * Every task action goes to this one path, so requests are told apart only by their action
     * query parameter.
     */
    static final String ACTIONS = "/ajax/ojt/actions.php";

    private final LmsServer lms = new LmsServer();
    /**
     * Counts "update-ojt" broadcasts received during a test; the tests read it only after their
     * awaits.
     */
    private final AtomicInteger updates = new AtomicInteger();
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updates.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // Each test gets its own new temporary directory, and the property is set before
        // DownloadManager.init() on the next line.
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        DownloadManager.init();
        // Paired with the unregister in tearDown, so each test counts only its own broadcasts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(updateReceiver, new IntentFilter("update-ojt"));
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(updateReceiver);
        lms.stop();
    }

    /** The trainer's screen for task 31 of job training 5, trainee 8. */
    private Activity_JobTrainingTaskTrainer open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingTaskTrainer.class)
                .putExtra("jobTrainingTitle", "Forklift basics")
                .putExtra("task", Task.fromJson(new JSONObject("{\"id\":31,\"name\":\"Walk the floor\",\"signOff\":{\"trainerSignedOff\":true}}")))
                .putExtra("jtId", 5).putExtra("memberId", 8L).putExtra("jtType", 2);
        return Robolectric.buildActivity(Activity_JobTrainingTaskTrainer.class, intent).setup().get();
    }

    /** Picks a file of that name on the screen's Upload button. */
    private static void pick(Activity_JobTrainingTaskTrainer screen, String name) throws Exception {
        // A new temp directory for each pick keeps repeated file names from clashing; the file
        // holds three bytes.
        File picked = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        screen.findViewById(R.id.upload_button).performClick();
        // Takes the activity the Upload click started for a result; if the click started none,
        // this is null and the next line fails.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The result is delivered against the same request intent, so it reaches the screen as the
        // answer to its own picker request.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private RecordedRequest sent(String action) {
        // Walks the recorded requests from newest to oldest, so the latest one with that action
        // wins. A request without an action parameter never matches, and null is returned when
        // nothing matches.
        for (int i = lms.received.size() - 1; i >= 0; i--) {
            if (action.equals(lms.received.get(i).getRequestUrl().queryParameter("action"))) return lms.received.get(i);
        }
        return null;
    }

    @Test
    public void supportingDocumentIsUploadedStoredAndTheTaskSaved() throws Exception {
        // answer() returns the server, so calls chain. The mark reply carries trainerSignedOff
        // false, which the status line is expected to show after saving.
        lms.answer(ACTIONS + "?action=saveSupportingDocument", "{\"status\":1}")
                .answer(ACTIONS + "?action=postMarkTaskAsTrainer", "{\"status\":1,\"data\":{\"task\":{\"trainerSignedOff\":false}}}");
        Activity_JobTrainingTaskTrainer screen = open();
        assertEquals("Walk the floor", text(screen, R.id.task_name));
        assertEquals("Trainer has signed off", text(screen, R.id.task_status));

        pick(screen, "checklist.pdf");
        // The file name is shown only after the asynchronous pick and upload step finishes, so the
        // test polls for it.
        LmsServer.await(() -> "checklist.pdf".equals(text(screen, R.id.supporting_document)));
        screen.findViewById(R.id.save_button).performClick();
        // The status changes only once the mark reply is handled, which shows the save went
        // through both requests.
        LmsServer.await(() -> "Trainer hasn't signed off yet".equals(text(screen, R.id.task_status)));

        String stored = sent("saveSupportingDocument").getBody().readUtf8();
        // The body is checked by substrings, so parameter order does not matter; passing the body
        // as the message prints it if the check fails.
        assertTrue(stored, stored.contains("filename=checklist.pdf") && stored.contains("original=checklist.pdf") && stored.contains("acadId=7")
                && stored.contains("jid=5") && stored.contains("userId=8") && stored.contains("tid=31") && stored.contains("jtType=2"));
        String marked = sent("postMarkTaskAsTrainer").getBody().readUtf8();
        // The mark request is expected to carry value=false and no score parameter at all.
        assertTrue(marked, marked.contains("tid=31") && marked.contains("userId=8") && marked.contains("value=false") && !marked.contains("score"));
        // Exactly one update broadcast is expected for one save.
        assertEquals(1, updates.get());
        // The save button is expected to be enabled again once the save has finished.
        assertTrue(screen.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void anUnsupportedFileOrAFailedSaveIsShownAndNothingIsSaved() throws Exception {
        Activity_JobTrainingTaskTrainer screen = open();
        // An .exe pick is expected to be refused with a toast and not stored.
        pick(screen, "tool.exe");
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File type not supported", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.save_button).performClick();
        // Runs any work posted to the main looper, so a request started by the click would be
        // recorded before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Zero requests means neither the refused file nor the Save click reached the server.
        assertEquals(0, lms.received.size());

        // Cleared so the await below waits for a new toast instead of the earlier one.
        ShadowToast.reset();
        // The upload action now answers with status 500 and a plain-text body.
        lms.answer(ACTIONS + "?action=saveSupportingDocument", 500, "Server error");
        pick(screen, "checklist.pdf");
        LmsServer.await(() -> "checklist.pdf".equals(text(screen, R.id.supporting_document)));
        screen.findViewById(R.id.save_button).performClick();
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // sent() returns null here, so the mark request was never made after the failed upload.
        assertEquals(null, sent("postMarkTaskAsTrainer"));
        assertEquals(0, updates.get());
    }
}
