/*
 * Tests that run JobTrainingApi's AsyncTask classes directly against a local LmsServer and check
 * both the form each one posts and the object it reports back. Most tasks report through one
 * shared callback that stores the outcome in an AtomicReference, and run() resets it, executes the
 * task and waits for a report. The upload test runs in order: the SupportDocument returned by the
 * upload is then passed to the home-assignment save, which fills in its upload time.
 */
package core.pelviria.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.LmsServer;
import ojt.SupportDocument;
import ojt.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class JobTrainingApiTest {

    static final String ACTIONS = "/ajax/ojt/actions.php";

    private final LmsServer lms = new LmsServer();
    /** What the last task reported: its result, or "failed" / "canceled". */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private final JobTrainingApi.TaskCallback callback = new JobTrainingApi.TaskCallback() {
        // A success stores the task's own result object, which is what run() returns.
        public void onSuccess(AsyncTask task, Object result) { outcome.set(result); }
        public void onFailure(AsyncTask task, Object result) { outcome.set("failed"); }
        public void onCancel(AsyncTask task) { outcome.set("canceled"); }
    };

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Object run(AsyncTask task) throws Exception {
        // Cleared first so the wait sees only this task's report; a success with a null result
        // would look like no report at all.
        outcome.set(null);
        task.execute();
        LmsServer.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void uploadedFileIsRegisteredThenSavedAsHomeAssignment() throws Exception {
        lms.answer("/common/upload/savefiles.php", "{\"src\":[{\"filename\":\"ojt/pallet.jpg\",\"url\":\"https://files.example/ojt/pallet.jpg\",\"size\":2048}]}")
                .answer(ACTIONS + "?action=saveHomeAssignment", "{\"status\":1,\"data\":{\"task\":{\"completed\":{\"timestamp\":1700000000}}}}");

        // The form shows how arguments map: 31 becomes sourceId, 5 becomes sourceId2, and the S3
        // name ojt/pallet.jpg becomes files[0][key].
        SupportDocument document = (SupportDocument) run(new JobTrainingApi.UploadFilesTask(7, 5, 8, 31, "pallet.jpg", "ojt/pallet.jpg", 2048,
                "image/jpeg", "pallet.jpg", "onTheJobTrainingHomeAssignment", callback));
        String form = lms.last("/common/upload/savefiles.php").getBody().readUtf8();
        assertTrue(form, form.contains("sourceId=31") && form.contains("sourceId2=5") && form.contains("source=onTheJobTrainingHomeAssignment")
                && form.contains("files%5B0%5D%5Bkey%5D=ojt%2Fpallet.jpg") && form.contains("files%5B0%5D%5Bstatus%5D=Stored"));
        // The document's URL comes from the savefiles answer, not from the arguments.
        assertEquals("https://files.example/ojt/pallet.jpg", document.getUrl());

        // The save reports a document equal to the one it was given, with jtType taken from its
        // second argument, 2.
        assertEquals(document, run(new JobTrainingApi.SaveHomeAssignmentTask(document, 2, callback)));
        form = lms.last(ACTIONS).getBody().readUtf8();
        assertTrue(form, form.contains("acadId=7") && form.contains("jid=5") && form.contains("userId=8") && form.contains("tid=31")
                && form.contains("filename=ojt%2Fpallet.jpg") && form.contains("original=pallet.jpg") && form.contains("jtType=2"));
        // Upload time is read from data.task.completed.timestamp in the answer.
        assertEquals(1700000000L, document.getUploadedAt());
    }

    @Test
    public void markingATaskReturnsItsSignOffsAndTheSignatureIsSaved() throws Exception {
        lms.answer(ACTIONS + "?action=postMarkTaskAsStudent", "{\"status\":1,\"data\":{\"task\":{\"learnerSignedOff\":true,\"learnerSignOffDate\":1700000000}}}")
                .answer(ACTIONS + "?action=saveSignature", "{\"status\":1}");

        // With these arguments the form must carry value=true and no score field.
        TaskResult result = (TaskResult) run(new JobTrainingApi.MarkTaskAsStudentTask(7, 5, 8, 31, true, -1, 0, 2, callback));
        assertEquals(1, result.getStatus());
        assertTrue(result.isLearnerSignedOff());
        assertEquals(1700000000L, result.getLearnerSignOffDate());
        String form = lms.last(ACTIONS).getBody().readUtf8();
        assertTrue(form, form.contains("value=true") && form.contains("tid=31") && !form.contains("score="));

        AtomicReference<JSONObject> saved = new AtomicReference<>();
        // This task reports through HttpHelper.ResponseCallback, so the test waits on its own
        // reference instead of run().
        new JobTrainingApi.SaveSignatureTask(7, 5, 31, 8, 2, "data:image/png;base64,AAAA", new HttpHelper.ResponseCallback() {
            public void onStart() { }
            public void onSuccess(JSONObject json) { saved.set(json); }
            public void onError(String error) { }
            public void onFinish() { }
        }).execute();
        LmsServer.await(() -> saved.get() != null);
        assertEquals("saveSignature", lms.last(ACTIONS).getRequestUrl().queryParameter("action"));
        // The signature data URI is sent URL-encoded as the file field.
        assertTrue(lms.last(ACTIONS).getBody().readUtf8().contains("file=data%3Aimage%2Fpng%3Bbase64%2CAAAA"));
    }

    @Test
    public void answersThatAreNotJsonFailAndStatusesReadAsText() throws Exception {
        // A plain-text answer is not JSON, so the task takes the failure path.
        lms.answer(ACTIONS + "?action=deleteHomeAssignment", "Service unavailable");
        assertEquals("failed", run(new JobTrainingApi.DeleteHomeAssignmentTask(7, 8, 5, 31, 3, 2, callback)));

        // getStatus gives null for text that is not JSON, an empty string when status is missing,
        // and the status text otherwise.
        assertNull(JobTrainingApi.getStatus("Service unavailable"));
        assertEquals("", JobTrainingApi.getStatus("{}"));
        assertEquals("1", JobTrainingApi.getStatus("{\"status\":\"1\"}"));
    }
}
