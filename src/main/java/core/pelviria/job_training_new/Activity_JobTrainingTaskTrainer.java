/*
 * Reads the task and its training details from the intent, shows the task name and the trainer's
 * sign-off status, and lets the trainer pick a file. The picked URI goes to
 * FilePickerUtils.FileUriTask with a SupportingFileCallback. Save starts one
 * SaveSupportingFileTask for each pending file, and each reports to an UploadCallback. The static
 * accessors give those callbacks the screen's state, and onTaskSaved clears the pending list and
 * broadcasts "update-ojt". The screen also receives TaskSaver's results: onSuccess copies the
 * returned sign-off flag and date into the task and redraws the status.
 */
package core.pelviria.job_training_new;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import miraro.pelviria.R;

import categories.AssignmentItem;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;

import jobtraining.SupportingFile;

import ojt.Task;
import ojt.TaskResult;

/**
 * Trainer screen for a single job training task of a trainee: a picked supporting document is
 * uploaded to S3 (SupportingFileCallback) and, on Save, stored for the task (UploadCallback), which
 * then saves the trainer's mark on the task.
 */
public class Activity_JobTrainingTaskTrainer extends PelviriaActivity implements DownloadManager.UploadCallback, JobTrainingApi.TaskCallback {
    private Task task;
    private int jobTrainingId, jobTrainingType;
    private long traineeId;
    /**
     * An empty value means no upload is under way. pickSupportingDocument sets it,
     * resetUploadState empties it, and getUploadType reads it.
     */
    private String uploadType = "";
    /**
     * Files that were picked but not yet stored. saveUploads goes through this list, and
     * onTaskSaved empties it.
     */
    private final ArrayList<SupportingFile> pendingUploads = new ArrayList<>();
    private TextView taskNameText, statusText, supportingDocumentView;
    private Button uploadButton, saveButton;
    private TaskSaver taskSaver;

    /**
     * The launcher is registered in a field initializer because ActivityResult launchers must be
     * registered before the activity is started.
     */
    ActivityResultLauncher filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onFilePicked(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_task_trainer);
        // The task extra must be present, because showStatus and the accessors call methods on it.
        // Missing int or long extras default to 0.
        task = (Task) getIntent().getSerializableExtra("task");
        jobTrainingId = getIntent().getIntExtra("jtId", 0);
        traineeId = getIntent().getLongExtra("memberId", 0);
        jobTrainingType = getIntent().getIntExtra("jtType", 0);
        setToolbarTitle(getIntent().getStringExtra("jobTrainingTitle"));
        // Built once, with the current academy's id and this screen as the object that receives
        // its results.
        taskSaver = new TaskSaver(Application_Pelviria.getInstance().getAcademy().getId(), this);

        taskNameText = findViewById(R.id.task_name);
        statusText = findViewById(R.id.task_status);
        supportingDocumentView = findViewById(R.id.supporting_document);
        uploadButton = findViewById(R.id.upload_button);
        saveButton = findViewById(R.id.save_button);
        taskNameText.setText(task.getName());
        showStatus();
        uploadButton.setOnClickListener(v -> pickSupportingDocument());
        saveButton.setOnClickListener(v -> saveUploads());
    }

    private void showStatus() {
        // Reads the sign-off flag, which onSuccess updates after a save.
        statusText.setText(task.getSignOff().isTrainerSignedOff() ? AppUtils.translate("Trainer has signed off")
                : AppUtils.translate("Trainer hasn't signed off yet"));
    }

    private void pickSupportingDocument() {
        // Set before the picker opens, so it already names the kind of upload when the picked file
        // comes back.
        uploadType = "saveSupportingDocument";
        FilePickerUtils.launchPicker(filePickerLauncher);
    }

    private void onFilePicked(ActivityResult result) {
        // A canceled or empty pick brings no URI; in either case the upload state is reset and
        // nothing more happens.
        Uri uri = (result.getData() != null && result.getData().getData() != null) ? result.getData().getData() : null;
        if (uri == null) {
            resetUploadState();
            return;
        }
        // The URI is resolved in a separate task, and the SupportingFileCallback keeps both this
        // screen and the URI.
        new FilePickerUtils.FileUriTask(this, uri, new SupportingFileCallback(this, uri)).execute();
    }

    /** Stores each pending file for the task; UploadCallback saves the task once it is stored. */
    private void saveUploads() {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        // With nothing pending, no request is sent. Each file gets its own request, so two pending
        // files send two requests.
        for (SupportingFile file : pendingUploads) {
            new JobTrainingApi.SaveSupportingFileTask(acadId, jobTrainingId, traineeId, task.getId(), jobTrainingType, file, new UploadCallback(this)).execute();
        }
    }

    /** No upload is under way any more. */
    public void resetUploadState() {
        uploadType = "";
    }

    // ====== Accessors for the callbacks ======
    static String getUploadType(Activity_JobTrainingTaskTrainer screen) {
        return screen.uploadType;
    }

    static ArrayList<SupportingFile> getPendingUploads(Activity_JobTrainingTaskTrainer screen) {
        return screen.pendingUploads;
    }

    static TextView getSupportingDocumentView(Activity_JobTrainingTaskTrainer screen) {
        return screen.supportingDocumentView;
    }

    static Button getSaveButton(Activity_JobTrainingTaskTrainer screen) {
        return screen.saveButton;
    }

    static TaskSaver getTaskSaver(Activity_JobTrainingTaskTrainer screen) {
        return screen.taskSaver;
    }

    static int getTaskId(Activity_JobTrainingTaskTrainer screen) {
        return screen.task.getId();
    }

    static long getTraineeId(Activity_JobTrainingTaskTrainer screen) {
        return screen.traineeId;
    }

    static int getJobTrainingId(Activity_JobTrainingTaskTrainer screen) {
        return screen.jobTrainingId;
    }

    static int getJobTrainingType(Activity_JobTrainingTaskTrainer screen) {
        return screen.jobTrainingType;
    }

    /** The stored files are no longer pending, and the other screens hear of the change. */
    static void onTaskSaved(Activity_JobTrainingTaskTrainer screen) {
        // Clearing the list keeps a later Save from storing the same files again.
        screen.pendingUploads.clear();
        // Screens that listen locally for "update-ojt" can reload their data.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("update-ojt"));
    }

    // ====== Upload callbacks ======
    @Override
    public void onTransferCompleted(AssignmentItem assignmentItem) {
        // The document view names the supporting document once it is uploaded.
        if (supportingDocumentView.getTag() == assignmentItem) {
            // Reached only when the view's tag is this exact item object, since the comparison is
            // by reference and not by equals.
            supportingDocumentView.setText(assignmentItem.getFileName());
        }
    }

    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {
        // Cancels, progress updates and state changes are only logged.
        AppUtils.log(assignmentItem.toString());
    }

    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        AppUtils.log(assignmentItem.toString());
    }

    @Override
    public void onStateChanged2(AssignmentItem assignmentItem, TransferState transferState) {
        AppUtils.log(transferState.name());
    }

    // ====== Task saver callbacks ======
    @Override
    public void onSuccess(AsyncTask asyncTask, Object result) {
        // The result is cast to TaskResult, and both the sign-off flag and its date are copied
        // from it before showStatus redraws the text.
        task.getSignOff().setTrainerSignedOff(((TaskResult) result).isTrainerSignedOff());
        task.getSignOff().setTrainerSignOffDate(((TaskResult) result).getTrainerSignOffDate());
        showStatus();
    }

    @Override
    public void onFailure(AsyncTask asyncTask, Object result) {
        // Any failed save shows a generic error and leaves the status on screen unchanged.
        AppUtils.showGenericError(this);
    }

    @Override
    public void onCancel(AsyncTask asyncTask) {
    }
}
