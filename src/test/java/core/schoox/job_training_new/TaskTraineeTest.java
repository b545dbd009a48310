/*
 * Tests the trainee's screen for one on-the-job training task, built from task JSON by
 * `Task.fromJson` and started with fixed extras. Each test registers the `LmsServer` answers,
 * opens the screen and acts on it. It waits for the text to change, then checks the form body the
 * screen sent. The tests cover uploading, saving, deleting, signing and checking off. A receiver
 * on local broadcasts with the action "update-ojt" counts how many updates the screen sends, and
 * most tests expect exactly one. The receiver is registered in `setUp` and removed in `tearDown`.
 */
package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.SignatureDialog;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import ojt.Task;

@RunWith(RobolectricTestRunner.class)
public class TaskTraineeTest {

    static final String ACTIONS = "/ajax/ojt/actions.php";
    /**
     * The academy JSON includes an empty `academiesList`, and its id 7 appears as `acadId` in the
     * sign-off request.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}";

    private final LmsServer lms = new LmsServer();
    /**
     * Counts "update-ojt" broadcasts and is read through `updates.get()`. A fresh counter comes
     * with each test instance.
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
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES).commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // Storage permission is granted first, so the upload and download paths run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(updateReceiver, new IntentFilter("update-ojt"));
    }

    @After
    public void tearDown() throws Exception {
        // The receiver is unregistered, so later tests do not keep counting through it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(updateReceiver);
        lms.stop();
    }

    /** The trainee's task screen as the task list opens it, for task 31 of job training 5, member 8. */
    private Activity_JobTrainingTaskTrainee open(String taskJson) throws Exception {
        // The extras fix the ids used in the requests: `jtId` 5 is sent as `jid` or `sourceId2`,
        // `memberId` 8 (a long) as `userId`, and `jtType` 2 as `jtType`.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingTaskTrainee.class)
                .putExtra("jobTrainingTitle", "Forklift basics").putExtra("task", Task.fromJson(new JSONObject(taskJson)))
                .putExtra("jtId", 5).putExtra("memberId", 8L).putExtra("signOffRequired", true).putExtra("jtType", 2);
        return Robolectric.buildActivity(Activity_JobTrainingTaskTrainee.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the body of the last request to the actions endpoint. The tests check it with
     * `contains`, so field order does not matter.
     */
    private String form() throws Exception {
        return lms.last(ACTIONS).getBody().readUtf8();
    }

    @Test
    public void homeAssignmentIsUploadedAndSubmitted() throws Exception {
        // `answer` returns the server, so the calls chain. The upload returns the stored name
        // "ojt/report.pdf", which the save request must pass on.
        lms.answer("/common/upload/savefiles.php", "{\"src\":[{\"filename\":\"ojt/report.pdf\",\"url\":\"https://files.example/ojt/report.pdf\"}]}")
                .answer(ACTIONS + "?action=saveHomeAssignment", "{\"status\":1,\"data\":{\"task\":{\"completed\":{\"timestamp\":1700000000000}}}}");
        // The property names a temporary directory before `DownloadManager.init()` runs, so the
        // upload code works in a fresh folder.
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        core.pelviria.utils.DownloadManager.init();
        // A small file stands in for the user's pick. It is three bytes in a temporary directory,
        // named so that its name can be checked in the requests.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "report.pdf");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Write the report\",\"homeAssignment\":{\"enabled\":true,\"url\":\"\",\"fileName\":\"\"}}");
        assertEquals("Pending Upload", text(screen, R.id.task_status));
        assertEquals("No file uploaded yet", text(screen, R.id.home_assignment_status));

        screen.findViewById(R.id.upload_button).performClick();
        // The upload button starts a picker for a result. The test answers it with RESULT_OK and
        // the file URI, as a file picker would.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LmsServer.await(() -> "report.pdf".equals(text(screen, R.id.home_assignment_status)));

        String upload = lms.last("/common/upload/savefiles.php").getBody().readUtf8();
        // In the URL-encoded form, `files%5B0%5D%5Bkey%5D` is `files[0][key]`. The upload names
        // the file and ties it to task 31 and training 5.
        assertTrue(upload, upload.contains("source=onTheJobTrainingHomeAssignment") && upload.contains("files%5B0%5D%5Bkey%5D=report.pdf")
                && upload.contains("sourceId=31") && upload.contains("sourceId2=5"));
        String saved = form();
        // The save sends the server's stored name, encoded as `ojt%2Freport.pdf`, together with
        // the original file name and member 8.
        assertTrue(saved, saved.contains("filename=ojt%2Freport.pdf") && saved.contains("original=report.pdf") && saved.contains("userId=8"));
        assertTrue(text(screen, R.id.task_status).startsWith("Uploaded at "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_button).getVisibility());
        // One update broadcast follows the save, and the delete button becomes visible.
        assertEquals(1, updates.get());
    }

    @Test
    public void checkingTheTaskSignsItOff() throws Exception {
        // The answer reports the learner as signed off with a time, which turns the status into
        // "Signed off …".
        lms.answer(ACTIONS + "?action=postMarkTaskAsStudent", "{\"status\":1,\"data\":{\"task\":{\"learnerSignedOff\":true,\"learnerSignOffDate\":1700000000000}}}");
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Walk the floor\",\"checkable\":true}");
        assertEquals("Check this to sign off", text(screen, R.id.task_status));
        assertEquals("Trainer hasn't signed off yet", text(screen, R.id.result_text));

        // A task with `checkable` true is checked off by clicking its frame. The request sends
        // `value=true` with the academy, training, member, task and type ids.
        screen.findViewById(R.id.check_frame).performClick();
        LmsServer.await(() -> text(screen, R.id.task_status).startsWith("Signed off "));

        String sent = form();
        assertTrue(sent, sent.contains("acadId=7") && sent.contains("jid=5") && sent.contains("userId=8") && sent.contains("tid=31")
                && sent.contains("value=true") && sent.contains("jtType=2"));
        assertEquals(1, updates.get());
    }

    @Test
    public void answerIsSaved() throws Exception {
        lms.answer(ACTIONS + "?action=saveFree", "{\"status\":1}");
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Explain the checks\",\"openQuestion\":{\"enabled\":true,\"answer\":\"\"}}");
        assertEquals("Pending Answer", text(screen, R.id.task_status));

        ((EditText) screen.findViewById(R.id.answer_edit)).setText("Brakes, horn, forks.");
        // The typed text is sent URL-encoded, so the comma and spaces appear as `%2C` and `%20`.
        screen.findViewById(R.id.save_answer_button).performClick();
        // The wait is on the update broadcast, since saving changes no text the test could wait
        // on.
        LmsServer.await(() -> updates.get() == 1);
        String sent = form();
        assertTrue(sent, sent.contains("text=Brakes%2C%20horn%2C%20forks."));
        assertEquals("Submitted answer", text(screen, R.id.task_status));
    }

    @Test
    public void confirmedDeleteClearsTheHomeAssignment() throws Exception {
        lms.answer(ACTIONS + "?action=deleteHomeAssignment", "{\"status\":1}");
        // The task starts with an uploaded file, so the delete button is available before any
        // upload.
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Write the report\",\"homeAssignmentId\":12,"
                + "\"homeAssignment\":{\"enabled\":true,\"url\":\"https://files.example/ojt/report.pdf\",\"fileName\":\"report.pdf\",\"uploadedAt\":1700000000000}}");

        screen.findViewById(R.id.delete_button).performClick();
        // The delete confirmation is a DialogFragment tagged "deleteHomeAssignment". Only its
        // positive button sends the request.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteHomeAssignment")).getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion the status returns to "No file uploaded yet" and "Pending Upload".
        LmsServer.await(() -> "No file uploaded yet".equals(text(screen, R.id.home_assignment_status)));

        String sent = form();
        assertTrue(sent, sent.contains("tid=31") && sent.contains("userId=8") && sent.contains("jid=5"));
        assertEquals("Pending Upload", text(screen, R.id.task_status));
    }

    @Test
    public void signatureIsSentAndTheTaskReloaded() throws Exception {
        // After the upload the screen reloads the task list. This answer gives task 31 a signature
        // `imageUrl`, which makes the button read "View".
        lms.answer("/ojt/signature/31", "{\"status\":1}")
                .answer(ACTIONS + "?action=getJobTrainingUserTasks", "{\"data\":{\"tasks\":[{\"id\":31,\"name\":\"Sign the log\","
                        + "\"signature\":{\"required\":true,\"imageUrl\":\"https://files.example/sig/31.png\"}}]}}");
        // The `uploadUrl` is built from `AppUtils.baseUrl`, so the upload reaches the path
        // answered above.
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Sign the log\",\"signature\":{\"required\":true,\"imageUrl\":\"\","
                + "\"uploadUrl\":\"" + AppUtils.baseUrl + "ojt/signature/31\"}}");
        assertEquals("Sign", text(screen, R.id.sign_button));

        screen.findViewById(R.id.sign_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The signature dialog is taken as the first fragment, since no other fragment is shown on
        // this screen.
        AlertDialog dialog = (AlertDialog) ((SignatureDialog) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // The pad is found by its class name and given one stroke, so it has a drawing to send.
        drawStroke(find(dialog.getWindow().getDecorView(), "SignaturePad"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LmsServer.await(() -> "View".equals(text(screen, R.id.sign_button)));

        // The signature goes as a form field `file` holding a PNG data URL, whose prefix appears
        // URL-encoded. A later request to the actions endpoint carries member 8.
        assertTrue(lms.last("/ojt/signature/31").getBody().readUtf8().startsWith("file=data%3Aimage%2Fpng%3Bbase64%2C"));
        assertTrue(lms.last(ACTIONS).getBody().readUtf8().contains("userId=8"));
        assertEquals(1, updates.get());
    }

    /** The view of the class named, in the tree under root. */
    private static View find(View root, String className) {
        // The search is depth-first in child order and returns the first view whose simple class
        // name matches, or null when none does.
        if (root.getClass().getSimpleName().equals(className)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), className);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws a line on the signature pad, as a finger would. */
    private static void drawStroke(View pad) {
        // One gesture in three events on the same down time: down at (10,10), a move to (80,40) 10
        // ms later, and up there at 20 ms.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 80, 40, 0));
    }

    @Test
    public void unansweredQuestionCannotBeCheckedOffAndFilesDownload() throws Exception {
        // The open question has an empty answer, and the instructions carry a file with its URL
        // and name.
        Activity_JobTrainingTaskTrainee screen = open("{\"id\":31,\"name\":\"Explain the checks\",\"openQuestion\":{\"enabled\":true,\"answer\":\"\"},"
                + "\"instructions\":{\"enabled\":true,\"url\":\"https://files.example/ojt/guide.pdf\",\"fileName\":\"guide.pdf\"}}");

        // With the open question unanswered, checking the task shows the
        // "preventStudentActionOpenQuestion" dialog. No request reaches the actions endpoint, so
        // `last` returns null.
        screen.findViewById(R.id.check_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prevent = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("preventStudentActionOpenQuestion");
        assertNotNull(prevent);
        assertNull(lms.last(ACTIONS));

        assertEquals("guide.pdf", text(screen, R.id.instructions_text));
        // The instructions button hands the file to the platform DownloadManager, whose shadow
        // records one request.
        screen.findViewById(R.id.instructions_button).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
