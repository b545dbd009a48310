/*
 * Shows one on-the-job training task to the learner and lets them check it off, answer an open
 * question, sign, upload, replace or delete a home assignment file, and download the documents
 * attached to it. The Task comes from the launching Intent or from saved state, and refreshViews
 * draws every section from it. Each user action calls JobTrainingViewModel. Each LiveData result
 * comes back to an on... handler, which changes the local task, redraws only the sections it
 * affects and sends an "update-ojt" local broadcast. An upload runs through several steps in
 * order: permission, picker, file resolution, transfer, saveUploadedFile, uploadedDocument,
 * saveDocument and finally savedDocument. The fields pendingAction, pendingReload, downloadUrl and
 * downloadFileName carry state across these asynchronous steps.
 */
package core.schoox.job_training_new;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import miraro.pelviria.R;
import app.SignatureDialog;

import categories.AssignmentItem;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.DownloadManager;

import files.PathUtils;

import media.ImageItem;

import java.io.File;
import java.io.Serializable;

import ojt.DeleteResult;
import ojt.StatusResult;
import ojt.SupportDocument;
import ojt.Task;
import ojt.TaskResult;
import ojt.UserTasksResult;

/**
 * Acts as the listener for three kinds of callback: the delete confirmation dialog (onAlertClick),
 * file transfers started through DownloadManager (onTransferCompleted and the logging callbacks)
 * and the signature dialog (onSigned).
 */
public class Activity_JobTrainingTaskTrainee extends PelviriaActivity implements AlertDialogFragment.AlertClickListener, DownloadManager.UploadCallback, SignatureDialog.Listener {
    /**
     * The task being shown. The apply and clear methods change it in place, onTasksLoaded replaces
     * it, and it is written to the saved state so it survives recreation.
     */
    private Task task;
    private String jobTrainingTitle;
    /**
     * The URL and file name of the last requested download. They are kept here so that
     * startDownload can still run after the permission prompt returns through
     * downloadPermissionLauncher.
     */
    private String downloadUrl, downloadFileName;
    /**
     * Both values are passed on every ViewModel call. They come from the "jtId" and "jtType"
     * extras and default to 0 when those extras are missing.
     */
    private int jobTrainingId, jobTrainingType;
    private TextView homeAssignmentTitle, homeAssignmentStatus, homeAssignmentUploadedAt, commentLabel, commentText;
    private TextView descriptionLabel, descriptionText, evaluationTitle, evaluationUploadedAtText;
    private TextView evaluationFileName, revisedAssignmentTitle, taskNameText, statusText;
    private TextView estimatedTimeText, actualTimeText, revisedUploadedAtText, performanceValueLabel, performanceValueText;
    private TextView trainingTimeLabel, performanceScoreText, performanceScoreLabel, performanceLabel, revisedFileName, trainerName, learnerName;
    private ProgressBar uploadProgress;
    /**
     * Set to "uploadHomeAssignment" when Upload or Change is pressed and forwarded to
     * saveUploadedFile in onTransferCompleted. onHomeAssignmentUploaded only continues when the
     * returned document carries that same action string.
     */
    private String pendingAction;
    private ImageView resultIcon, statusIcon, uploadStatusIcon;
    private EditText answerEdit;
    private TextView answerLabel, instructionsLabel, instructionsText, resultText;
    private Button signButton, signedOffDownloadButton, changeButton, deleteButton, uploadButton, homeDownloadButton, revisedDownloadButton, evaluationDownloadButton;
    private RelativeLayout homeAssignmentLayout, evaluationLayout, revisedAssignmentLayout, instructionsLayout;
    private LinearLayout descriptionLayout, performanceScoreLayout, performanceValueLayout, performanceLayout, answerLayout, personLayout;
    private LinearLayout actionButtonsLayout, trainingTimeLayout, actualTimeLayout, commentLayout;
    private Button instructionsButton, saveAnswerButton;
    private FrameLayout actionFrame;
    /**
     * userId is read from the application's academy instance in onCreate, not from the intent.
     * memberId comes from the intent or saved state and defaults to 0.
     */
    private long userId, memberId;
    /**
     * When signOffTrainerOnly is true and the trainer has signed off, the upload, change, delete
     * and answer controls are locked. pendingReload is set by onSigned and consumed once by
     * onTasksLoaded, so the reload after signing ends with exactly one broadcast.
     */
    private boolean signOffRequired, signOffTrainerOnly, hasReportingPermissions, pendingReload;
    private JobTrainingViewModel viewModel;

    /**
     * Registered while the field is initialised, because Activity Result launchers have to be
     * registered before the activity is started. The result resumes the upload flow in
     * onUploadPermissionResult.
     */
    private ActivityResultLauncher storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onUploadPermissionResult(granted));
    /**
     * Separate from the storage launcher so that a grant here resumes a download, through
     * onDownloadPermissionResult, rather than an upload.
     */
    private ActivityResultLauncher downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onDownloadPermissionResult(granted));
    /**
     * Receives the picker's result in onFilePicked. openFilePicker launches it and it is used
     * nowhere else.
     */
    ActivityResultLauncher filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onFilePicked(result));

    /**
     * Restores the task context, wires the observers and views, then draws the full screen once.
     * Later updates redraw only the parts that changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_task_trainee);
        userId = Application_Pelviria.getInstance().getAcademy().getId();

        // A fresh start reads the launching Intent and a recreation reads the bundle from
        // onSaveInstanceState, using the same keys. In both paths signOffTrainerOnly defaults to
        // true when its key is missing.
        if (savedInstanceState == null) {
            jobTrainingTitle = getIntent().getStringExtra("jobTrainingTitle");
            // The task must be present here, because refreshViews below dereferences it straight
            // away.
            task = (Task) getIntent().getSerializableExtra("task");
            jobTrainingId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId", 0);
            signOffRequired = getIntent().getBooleanExtra("signOffRequired", false);
            signOffTrainerOnly = getIntent().getBooleanExtra("signOffTrainerOnlyRequired", true);
            hasReportingPermissions = getIntent().getBooleanExtra("hasReportingPermissions", false);
            jobTrainingType = getIntent().getIntExtra("jtType", 0);
        } else {
            jobTrainingTitle = savedInstanceState.getString("jobTrainingTitle");
            task = (Task) savedInstanceState.getSerializable("task");
            jobTrainingId = savedInstanceState.getInt("jtId");
            memberId = savedInstanceState.getLong("memberId");
            signOffRequired = savedInstanceState.getBoolean("signOffRequired");
            signOffTrainerOnly = savedInstanceState.getBoolean("signOffTrainerOnlyRequired", true);
            hasReportingPermissions = savedInstanceState.getBoolean("hasReportingPermissions");
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
        }

        setToolbarTitle(jobTrainingTitle);
        // Observers are attached before the views are bound, but LiveData only delivers once the
        // activity is started, so the handlers always find the view fields set. On recreation the
        // ViewModel survives, so each observer receives its LiveData's latest value again and the
        // matching handler runs against the restored task.
        observeViewModel();
        bindViews();
        // Needs bindViews to have run first, because every show method writes to the view fields.
        refreshViews();
    }

    /**
     * Connects each ViewModel result stream to its handler. Each handler ignores a null value, and
     * each one that updates the screen also sends a local broadcast.
     */
    private void observeViewModel() {
        // Atualiza Task
        viewModel = new ViewModelProvider(this).get(JobTrainingViewModel.class);
        viewModel.userTasks.observe(this, userTasksResult -> onTasksLoaded(userTasksResult));

        // Task submetida/de-submetida
        viewModel.taskResult.observe(this, result -> onAssignmentUpdated(result));

        // Upload de arquivo concluído
        viewModel.uploadedDocument.observe(this, supportDocument -> onHomeAssignmentUploaded(supportDocument));

        // Metadados salvos/excluídos no backend
        viewModel.savedDocument.observe(this, doc -> onHomeAssignmentSubmitted(doc));
        viewModel.deleteResult.observe(this, res -> onAssignmentCleared(res));

        // Resposta
        viewModel.answerResult.observe(this, status -> onAnswerChanged(status));
    }

    /**
     * Plain lookups from the content view. All view fields stay null until this runs, so it must
     * come before any show or hide method.
     */
    private void bindViews() {
        taskNameText = findViewById(R.id.task_name);
        statusText = findViewById(R.id.task_status);
        actionFrame = findViewById(R.id.check_frame);
        statusIcon = findViewById(R.id.status_icon);
        resultIcon = findViewById(R.id.result_icon);
        resultText = findViewById(R.id.result_text);
        uploadStatusIcon = findViewById(R.id.upload_status_icon);
        signButton = findViewById(R.id.sign_button);
        personLayout = findViewById(R.id.people_layout);
        trainerName = findViewById(R.id.trainer_name);
        learnerName = findViewById(R.id.learner_name) ;
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionLabel = findViewById(R.id.description_label);
        descriptionText = findViewById(R.id.description_text);
        trainingTimeLayout = findViewById(R.id.training_time_layout);
        trainingTimeLabel = findViewById(R.id.training_time_label);
        estimatedTimeText = findViewById(R.id.estimated_time);
        actualTimeLayout = findViewById(R.id.actual_time_layout);
        actualTimeText = findViewById(R.id.actual_time);
        homeAssignmentLayout = findViewById(R.id.home_assignment_layout);
        uploadProgress = findViewById(R.id.upload_progress);
        homeAssignmentTitle = findViewById(R.id.home_assignment_title);
        homeAssignmentStatus = findViewById(R.id.home_assignment_status);
        homeAssignmentUploadedAt = findViewById(R.id.home_assignment_uploaded_at);
        uploadButton = findViewById(R.id.upload_button);
        actionButtonsLayout = findViewById(R.id.action_buttons_layout);
        homeDownloadButton = findViewById(R.id.download_button);
        changeButton = findViewById(R.id.change_button);
        deleteButton = findViewById(R.id.delete_button);
        signedOffDownloadButton = findViewById(R.id.signed_off_download_button);
        revisedAssignmentLayout = findViewById(R.id.revised_assignment_layout);
        revisedAssignmentTitle = findViewById(R.id.revised_assignment_title);
        revisedFileName = findViewById(R.id.revised_file_name);
        revisedUploadedAtText = findViewById(R.id.revised_uploaded_at);
        revisedDownloadButton = findViewById(R.id.revised_download_button);
        answerLayout = findViewById(R.id.answer_layout);
        answerLabel = findViewById(R.id.answer_label);
        answerEdit = findViewById(R.id.answer_edit);
        saveAnswerButton = findViewById(R.id.save_answer_button);
        instructionsLayout = findViewById(R.id.instructions_layout);
        instructionsLabel = findViewById(R.id.instructions_label);
        instructionsText = findViewById(R.id.instructions_text);
        instructionsButton = findViewById(R.id.instructions_button);
        performanceLayout = findViewById(R.id.performance_layout);
        performanceLabel = findViewById(R.id.performance_label);
        performanceScoreLayout = findViewById(R.id.performance_score_layout);
        performanceScoreLabel = findViewById(R.id.performance_score_label);
        performanceScoreText = findViewById(R.id.performance_score_text);
        performanceValueLayout = findViewById(R.id.performance_value_layout);
        performanceValueLabel = findViewById(R.id.performance_value_label);
        performanceValueText = findViewById(R.id.performance_value_text);
        evaluationLayout = findViewById(R.id.evaluation_layout);
        evaluationTitle = findViewById(R.id.evaluation_title);
        evaluationFileName = findViewById(R.id.evaluation_file_name);
        evaluationUploadedAtText = findViewById(R.id.evaluation_uploaded_at);
        evaluationDownloadButton = findViewById(R.id.evaluation_download_button);
        commentLayout = findViewById(R.id.comment_layout);
        commentLabel = findViewById(R.id.comment_label);
        commentText = findViewById(R.id.comment_text);
    }

    /**
     * Draws every section from the current task. Each section is first forced into a known state,
     * such as the home assignment being hidden or all performance layouts being gone, so that a
     * redraw cannot leave an earlier section visible.
     */
    private void refreshViews() {
        showStatus();
        showPeople();
        showDescription();
        showTrainingTime();
        hideHomeAssignment();

        // The revised assignment block is only considered when home assignments are enabled. It
        // can still hide itself when no home file exists yet.
        if (task.getHomeAssignment().isEnabled()) {
            showHomeAssignment();
            showRevisedAssignment();
        }

        showAnswer();
        showInstructions();
        hidePerformanceLayouts();

        // A score takes precedence over a named performance level. The two methods may still call
        // into each other when the preferred value is missing.
        if (task.hasPerformanceScore()) {
            showPerformanceScore();
        } else if (task.hasPerformance()) {
            showPerformance();
        }

        if (!task.hasEvaluation()) {
            evaluationLayout.setVisibility(View.GONE);
        } else {
            showEvaluation();
        }

        showComment();
    }

    /**
     * Sets the check row from the learner's sign-off state. The three cases are signed off by an
     * admin, signed off by the learner, and not signed off. Each case picks the text, colour and
     * icons for the task kind (home assignment, open question or checkable). It then chooses
     * between the sign button and the check frame.
     */
    private void showStatus() {
        taskNameText.setText(task.getName());
        showResultStatus();
        // An admin sign-off is checked first, so it wins even when the learner's own sign-off flag
        // is also set.
        if (task.getSignOff().isLearnerSignedOffByAdmin()) {
            StringBuilder builder = new StringBuilder(String.format(AppUtils.translate("Learner signed off %s"), DateUtils.formatDate(task.getSignOff().getLearnerSignOffDate())))
                    .append(" \u2022 ")
                    .append(AppUtils.translate("by Admin"));
            statusText.setText(builder.toString());
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkbox_checked));
        } else if (task.getSignOff().isLearnerSignedOff()) {
            if (task.getHomeAssignment().isEnabled()) {
                String upoadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateUtils.formatDate(task.getHomeAssignment().getUploadedAt()));
                statusText.setText(upoadedAt);
                statusText.setTextColor(getResources().getColor(R.color.color_submitted));
                uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_done));

                // An upload time of 0 means there is no date to show, so the status line and
                // upload icon are hidden instead of showing a formatted time of 0.
                if (task.getHomeAssignment().getUploadedAt() == 0l) {
                    statusText.setVisibility(View.GONE);
                    uploadStatusIcon.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                }

            } else if (task.getOpenQuestion().isEnabled()) {
                statusText.setText(AppUtils.translate("Submitted answer"));
                statusText.setTextColor(getResources().getColor(R.color.color_submitted));
                uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_done));
            } else if (task.isCheckable()) {
                String signedOff = String.format(AppUtils.translate("Signed off %s"), DateUtils.formatDate(task.getSignOff().getLearnerSignOffDate()));
                statusText.setText(signedOff);
                uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_done));
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkbox_checked));
        } else {
            if (task.getHomeAssignment().isEnabled()) {

                // A home assignment counts as "not uploaded" only when both the URL and the file
                // name are empty strings. Both getters must return non-null here, because
                // equalsIgnoreCase is called on them.
                if (task.getHomeAssignment().getUrl().equalsIgnoreCase("") && task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
                    statusText.setText(AppUtils.translate("Pending Upload"));
                    statusText.setTextColor(getResources().getColor(R.color.color_warning));
                    uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_pending));
                } else {
                    String upoadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateUtils.formatDate(task.getHomeAssignment().getUploadedAt()));
                    statusText.setText(upoadedAt);
                    statusText.setTextColor(getResources().getColor(R.color.color_submitted));
                    uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_done));

                    if (task.getHomeAssignment().getUploadedAt() == 0l) {
                        statusText.setVisibility(View.GONE);
                        uploadStatusIcon.setVisibility(View.GONE);
                    } else {
                        statusText.setVisibility(View.VISIBLE);
                        uploadStatusIcon.setVisibility(View.VISIBLE);
                    }
                }


            } else if (task.getOpenQuestion().isEnabled()) {
                // A null answer and an empty answer are both treated as "Pending Answer".
                if (task.getOpenQuestion().getAnswer() == null || task.getOpenQuestion().getAnswer().equals("")) {
                    statusText.setText(AppUtils.translate("Pending Answer"));
                    statusText.setTextColor(getResources().getColor(R.color.color_warning));
                    uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_pending));
                } else {
                    statusText.setText(AppUtils.translate("Submitted answer"));
                    statusText.setTextColor(getResources().getColor(R.color.color_submitted));
                    uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_done));
                }
            } else if (task.isCheckable()) {
                statusText.setText(AppUtils.translate("Check this to sign off"));
                uploadStatusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_status_sign_off));
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkbox_unchecked));
        }

        // A required signature replaces the check frame with a button. That button reads "Sign"
        // while there is no signature image URL, and "View" once an image exists.
        if (task.getSignature() != null && task.getSignature().isRequired()) {
            signButton.setVisibility(View.VISIBLE);
            actionFrame.setVisibility(View.GONE);
            if (task.getSignature().getImageUrl().isEmpty()) {
                signButton.setText(AppUtils.translate("Sign"));
                signButton.setOnClickListener(this::signTask);
            } else {
                signButton.setText(AppUtils.translate("View"));
                signButton.setOnClickListener(this::viewSignature);
            }
        } else {
            signButton.setVisibility(View.GONE);
            actionFrame.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when the frame is hidden because a signature is required.
        actionFrame.setOnClickListener(this::submitTask);
    }

    /**
     * Shows the comment only when the comment is enabled and its text is non-empty. An enabled
     * comment with a null or empty text hides the layout as well.
     */
    private void showComment() {
        if (task.getComment().isEnabled()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLabel.setText(AppUtils.translate("Comment"));
            if (task.getComment().getText() != null && !task.getComment().getText().equals("")) {
                commentText.setText(task.getComment().getText());
            } else {
                commentLayout.setVisibility(View.GONE);
            }

        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The people row exists only for admin sign-offs. Each name line is shown on its own, so an
     * admin-signed trainer with a self-signed learner shows only "Trainer: ...".
     */
    private void showPeople() {
        if (task.getSignOff().isTrainerSignedOffByAdmin() || task.getSignOff().isLearnerSignedOffByAdmin()) {
            personLayout.setVisibility(View.VISIBLE);
            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                trainerName.setVisibility(View.VISIBLE);
                String trainerNameText = String.format(AppUtils.translate("Trainer: %s"), task.getSignOff().getTrainerName());
                trainerName.setText(trainerNameText);
            } else {
                trainerName.setVisibility(View.GONE);
            }
            if (task.getSignOff().isLearnerSignedOffByAdmin()) {
                learnerName.setVisibility(View.VISIBLE);
                String learnerText = String.format(AppUtils.translate("Learner: %s"), task.getSignOff().getLearnerName());
                learnerName.setText(learnerText);
            } else {
                learnerName.setVisibility(View.GONE);
            }
        } else {
            personLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The description is treated as HTML and rendered through AppUtils.setHtmlText. Null and empty
     * descriptions both hide the section.
     */
    private void showDescription() {
        if (task.getDescription() != null && !task.getDescription().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionLabel.setText(AppUtils.translate("Description"));
            AppUtils.setHtmlText(descriptionText, task.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    private void hideHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.GONE);
    }

    /**
     * Draws the home assignment block in one of four states: no file and upload allowed, no file
     * with the trainer already signed off, a file that is read-only, or a file that can be
     * deleted, changed or downloaded. The spinner is hidden at the start, so every redraw after an
     * upload clears it.
     */
    private void showHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.VISIBLE);
        uploadProgress.setVisibility(View.GONE);
        homeAssignmentTitle.setText(AppUtils.translate("Home Assignment"));
        if (task.getHomeAssignment().getUrl().equalsIgnoreCase("") && task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
            homeAssignmentStatus.setText(AppUtils.translate("No file uploaded yet"));
            homeAssignmentUploadedAt.setVisibility(View.GONE);
            actionButtonsLayout.setVisibility(View.GONE);
            signedOffDownloadButton.setVisibility(View.GONE);
            // The lock needs both conditions. With signOffTrainerOnly false, a trainer sign-off
            // still leaves the Upload button available.
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                uploadButton.setVisibility(View.GONE);
                homeAssignmentStatus.setText(AppUtils.translate("No file upload needed. Trainer has signed off"));
                homeAssignmentStatus.setTextColor(ContextCompat.getColor(this, R.color.color_disabled_text));
            } else {
                uploadButton.setVisibility(View.VISIBLE);
                uploadButton.setText(AppUtils.translate("Upload"));
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the permission check so that the later transfer, which may
                        // only start after the permission callback, still carries the action.
                        pendingAction = "uploadHomeAssignment";

                        // When permission is already held, the picker opens directly. Otherwise
                        // storagePermissionLauncher prompts the user and onUploadPermissionResult
                        // continues the flow.
                        if (PermissionUtils.checkPermission(Activity_JobTrainingTaskTrainee.this, storagePermissionLauncher, 4)) {
                            openFilePicker();
                        }
                        // The spinner starts at once. hideProgress stops it on a permission
                        // denial, a cancelled pick, an unresolved file or an unsupported type, and
                        // showHomeAssignment stops it after a successful save.
                        uploadProgress.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            uploadButton.setVisibility(View.GONE);
            homeAssignmentStatus.setText(task.getHomeAssignment().getFileName());
            homeAssignmentUploadedAt.setVisibility(View.VISIBLE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateUtils.formatDate(task.getHomeAssignment().getUploadedAt()));
            homeAssignmentUploadedAt.setText(uploadedAt);
            // Once the trainer has signed off a trainer-only task, the learner can only download
            // the file. Delete and Change are replaced by a single Download button.
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                actionButtonsLayout.setVisibility(View.GONE);
                signedOffDownloadButton.setVisibility(View.VISIBLE);
                signedOffDownloadButton.setText(AppUtils.translate("Download"));
                signedOffDownloadButton.setOnClickListener(this::downloadHomeAssignment);
            } else {
                signedOffDownloadButton.setVisibility(View.GONE);
                actionButtonsLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText(AppUtils.translate("Delete"));
                deleteButton.setOnClickListener(this::confirmDeleteHomeAssignment);

                changeButton.setVisibility(View.VISIBLE);
                changeButton.setText(AppUtils.translate("Change"));
                changeButton.setOnClickListener(this::changeHomeAssignment);

                homeDownloadButton.setVisibility(View.VISIBLE);
                homeDownloadButton.setText(AppUtils.translate("Download"));
                homeDownloadButton.setOnClickListener(this::downloadUploadedAssignment);
            }

        }
    }

    /**
     * Shows the revised file when one exists. When none exists, it shows a "No file uploaded yet"
     * placeholder, but only if a home file exists, and otherwise hides the block entirely.
     */
    private void showRevisedAssignment() {
        revisedAssignmentLayout.setVisibility(View.VISIBLE);
        revisedAssignmentTitle.setText(AppUtils.translate("Revised Assignment"));
        if (task.getRevisedAssignment().getUrl() == null || task.getRevisedAssignment().getUrl().equals("")) {
            // This needs both the home URL and the file name to be non-empty. If only one of them
            // is empty, the home section still shows a file, because it needs both to be empty,
            // while this block is hidden.
            if (!task.getHomeAssignment().getUrl().equalsIgnoreCase("") && !task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
                revisedFileName.setText(AppUtils.translate("No file uploaded yet"));
                revisedUploadedAtText.setVisibility(View.GONE);
                revisedDownloadButton.setVisibility(View.GONE);
            } else {
                revisedAssignmentLayout.setVisibility(View.GONE);
            }
        } else {
            revisedFileName.setText(task.getRevisedAssignment().getFileName());
            // A revised upload time of 0 hides the date line, but the file name and Download
            // button still show.
            revisedUploadedAtText.setVisibility(task.getRevisedAssignment().getUploadedAt() == 0 ? View.GONE : View.VISIBLE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateUtils.formatDate(task.getRevisedAssignment().getUploadedAt()));
            revisedUploadedAtText.setText(uploadedAt);
            revisedDownloadButton.setVisibility(View.VISIBLE);
            revisedDownloadButton.setText(AppUtils.translate("Download"));
            revisedDownloadButton.setOnClickListener(this::downloadRevisedAssignment);
        }
    }

    /**
     * Only a null document URL hides the block. Any other value shows the file name and a Download
     * button for it.
     */
    private void showEvaluation() {
        evaluationLayout.setVisibility(View.VISIBLE);
        evaluationTitle.setText(AppUtils.translate("Evaluation Document"));
        if (task.getEvaluationDocument().getUrl() == null) {
            evaluationLayout.setVisibility(View.GONE);
        } else {
            evaluationFileName.setText(task.getEvaluationDocument().getFileName());
            evaluationUploadedAtText.setVisibility(task.getEvaluationDocument().getUploadedAt() == 0 ? View.GONE : View.VISIBLE);
            String uploadedAt = String.format(AppUtils.translate("Uploaded at %s"), DateUtils.formatDate(task.getEvaluationDocument().getUploadedAt()));
            evaluationUploadedAtText.setText(uploadedAt);
            evaluationDownloadButton.setVisibility(View.VISIBLE);
            evaluationDownloadButton.setText(AppUtils.translate("Download"));
            evaluationDownloadButton.setOnClickListener(this::downloadEvaluation);
        }
    }

    /**
     * Instructions are shown only by their file name, and the button downloads the file through
     * requestDownload.
     */
    private void showInstructions() {
        if (task.getInstructions().isEnabled()) {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsLabel.setText(AppUtils.translate("Instructions"));
            instructionsText.setText(task.getInstructions().getFileName());
            instructionsButton.setOnClickListener(this::downloadInstructions);
        } else {
            instructionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the answer editor from the task and wires the Save button. When the trainer has signed
     * off a trainer-only task, it turns the editor into read-only text and hides Save.
     */
    private void showAnswer() {
        if (task.getOpenQuestion().isEnabled()) {
            answerLayout.setVisibility(View.VISIBLE);
            answerLabel.setText(AppUtils.translate("Your Answer"));
            answerEdit.setHint(AppUtils.translate("Type your answer here"));
            // The touch handler keeps the scrolling parent from taking over while the user scrolls
            // inside a long answer.
            answerEdit.setOnTouchListener((v, event) -> interceptAnswerTouch(v, event));

            answerEdit.setText(task.getOpenQuestion().getAnswer());
            saveAnswerButton.setText(AppUtils.translate("Save"));
            saveAnswerButton.setOnClickListener(this::saveAnswer);
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                answerEdit.setEnabled(false);
                answerEdit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_answer_disabled));
                answerEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                answerEdit.setPadding(0, 0, 0, 0);
                // The answer must be non-null here, because isEmpty is called on it. An empty
                // answer is replaced by a fixed note that no answer is needed.
                answerEdit.setText(task.getOpenQuestion().getAnswer().isEmpty() ? AppUtils.translate("No answer needed. Trainer has signed off") : task.getOpenQuestion().getAnswer());
                answerEdit.setTextColor(ContextCompat.getColor(this, R.color.color_disabled_text));
                saveAnswerButton.setVisibility(View.GONE);
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all three performance layouts to GONE. The both-GONE checks at the end of the two
     * performance methods depend on this starting state.
     */
    private void hidePerformanceLayouts() {
        performanceLayout.setVisibility(View.GONE);
        performanceScoreLayout.setVisibility(View.GONE);
        performanceValueLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the named performance level when performanceId is not 0. It falls back to the score
     * when the score is not -1, and otherwise shows "--". For example, id 0 with score 80 calls
     * showPerformanceScore, which shows "80%" without calling back, so the recursion never goes
     * deeper than one call.
     */
    private void showPerformance() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceLabel.setText(AppUtils.translate("Your performance"));
        if (!task.hasEvaluation()) {
            performanceValueLayout.setVisibility(View.GONE);
        } else {
            String performanceValueLab = AppUtils.translate("Performance:");
            performanceValueLabel.setText(performanceValueLab);
            if (task.getPerformanceId() != 0) {
                performanceValueLayout.setVisibility(View.VISIBLE);
                performanceValueText.setText(task.getPerformanceName());
            } else if (task.getScore() != -1) {
                showPerformanceScore();
            } else {
                performanceValueLayout.setVisibility(View.VISIBLE);
                performanceValueText.setText("--");
            }
        }
        // If neither inner layout ended up visible, for instance because the task has no
        // evaluation, the whole section heading is hidden as well.
        if (performanceScoreLayout.getVisibility() == View.GONE && performanceValueLayout.getVisibility() == View.GONE) {
            performanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The mirror of showPerformance, with the score preferred over the level. Pass/fail tasks
     * never show a numeric score, because their result appears in showResultStatus instead.
     */
    private void showPerformanceScore() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceLabel.setText(AppUtils.translate("Your performance score"));

        if (task.isPassFail() || !task.hasEvaluation()) {
            performanceScoreLayout.setVisibility(View.GONE);
        } else {
            String performanceScoreLab = AppUtils.translate("Performance Score:");
            performanceScoreLabel.setText(performanceScoreLab);
            // A score of -1 means there is no score. If there is also a performance id, the code
            // hands over to showPerformance, which then takes its id branch and does not call
            // back.
            if (task.getScore() != -1) {
                performanceScoreLayout.setVisibility(View.VISIBLE);
                // For example, a score of 85 is shown as "85%".
                String performanceScore = task.getScore() + "%";
                performanceScoreText.setText(performanceScore);
            } else if (task.getPerformanceId() != 0) {
                showPerformance();
            } else {
                performanceScoreLayout.setVisibility(View.VISIBLE);
                performanceScoreText.setText("--");
            }
        }

        if (performanceScoreLayout.getVisibility() == View.GONE && performanceValueLayout.getVisibility() == View.GONE) {
            performanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the trainer result line. Ordinary tasks show completed or waiting. Pass/fail tasks show
     * passed or failed, using the score: 0 means failed and 100 means passed. Any other score on a
     * signed-off pass/fail task, such as 50, falls through to the waiting branch.
     */
    private void showResultStatus() {
        if (!task.isPassFail()) {
            // In the admin branch that follows, nothing makes the icon visible again, so an admin
            // sign-off on a non pass/fail task shows only the text.
            resultIcon.setVisibility(View.GONE);

            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                StringBuilder builder =
                        new StringBuilder(
                                String.format(
                                        AppUtils.translate("Trainer signed off %s"),
                                        DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate())))
                                .append(" \u2022 ")
                                .append(AppUtils.translate("by Admin"));
                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.color_success));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_completed));
            } else if (task.getSignOff().isTrainerSignedOff()) {
                StringBuilder builder = new StringBuilder("");

                // A null or blank signer name gives "Completed <date>". A named signer gives
                // "Completed by <name>," followed by the date on a second line.
                if (task.getSignOff().getSignedOffBy() == null || task.getSignOff().getSignedOffBy().trim().isEmpty()) {
                    builder.append((String.format(AppUtils.translate("Completed %s"), DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()))));
                } else {
                    builder.append(String.format(AppUtils.translate("Completed by %s"), task.getSignOff().getSignedOffBy()));
                    builder.append(",\n" + DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()));
                }

                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.color_success));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_completed));

                // A trainer sign-off date of 0 hides both the text and the icon, even though the
                // trainer is marked as signed off.
                if (task.getSignOff().getTrainerSignOffDate() == 0) {
                    resultText.setVisibility(View.GONE);
                    resultIcon.setVisibility(View.GONE);
                } else {
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.VISIBLE);
                }
            } else {
                String hasntSignedOffYet;

                if (task.getSignOff().getSignedOffBy() == null || task.getSignOff().getSignedOffBy().trim().isEmpty()) {
                    hasntSignedOffYet = (AppUtils.translate("Trainer hasn't signed off yet"));
                } else {
                    hasntSignedOffYet = (String.format(AppUtils.translate("%s hasn't signed off yet"), task.getSignOff().getSignedOffBy()));
                }

                resultText.setText(hasntSignedOffYet);
                resultText.setTextColor(getResources().getColor(R.color.color_pending));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_waiting));

                // The waiting message appears only when the training requires sign-off. Otherwise
                // the result row stays empty.
                if (signOffRequired) {
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.VISIBLE);
                } else {
                    resultText.setVisibility(View.GONE);
                    resultIcon.setVisibility(View.GONE);
                }
            }
        } else {
            resultIcon.setVisibility(View.VISIBLE);

            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                StringBuilder builder =
                        new StringBuilder(
                                String.format(
                                        AppUtils.translate("Passed %s"),
                                        DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate())))
                                .append(" \u2022 ")
                                .append(AppUtils.translate("by Admin"));
                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.color_success));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_passed));
            } else if (task.getSignOff().isTrainerSignedOff() && task.getScore() == 0) {
                StringBuilder builder = new StringBuilder("");

                if (task.getSignOff().getSignedOffBy() == null || task.getSignOff().getSignedOffBy().trim().isEmpty()) {
                    builder.append((String.format(AppUtils.translate("Failed %s"), DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()))));
                } else {
                    builder.append(String.format(AppUtils.translate("Failed by %s"), task.getSignOff().getSignedOffBy()));
                    builder.append("\n" + DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()));
                }

                resultText.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.color_warning));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_failed));
                resultIcon.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
            } else if (task.getSignOff().isTrainerSignedOff() && task.getScore() == 100) {
                StringBuilder builder = new StringBuilder("");

                if (task.getSignOff().getSignedOffBy() == null || task.getSignOff().getSignedOffBy().trim().isEmpty()) {
                    builder.append((String.format(AppUtils.translate("Passed %s"), DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()))));
                } else {
                    builder.append(String.format(AppUtils.translate("Passed by %s"), task.getSignOff().getSignedOffBy()));
                    builder.append("\n" + DateUtils.formatDate(task.getSignOff().getTrainerSignOffDate()));
                }

                resultText.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.color_success));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_passed));
                resultIcon.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
            } else {
                String startedBy;

                if (task.getSignOff().getSignedOffBy() == null || task.getSignOff().getSignedOffBy().trim().isEmpty()) {
                    startedBy = (AppUtils.translate("Trainer hasn't signed off yet"));
                } else {
                    startedBy = (String.format(AppUtils.translate("%s hasn't signed off yet"), task.getSignOff().getSignedOffBy()));
                }

                resultText.setText(startedBy);
                resultText.setTextColor(getResources().getColor(R.color.color_pending));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_result_waiting));
                resultIcon.setVisibility(View.GONE);
                if (signOffRequired) {
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.VISIBLE);
                } else {
                    resultText.setVisibility(View.GONE);
                    resultIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the estimated and actual times. The whole training time block is hidden only when both
     * ended up hidden.
     */
    private void showTrainingTime() {
        trainingTimeLabel.setText(AppUtils.translate("Training Time"));

        // "00:00" is treated the same as a missing estimate, so a zero estimate hides its line.
        if (task.getEstimatedTime() != null && !task.getEstimatedTime().equalsIgnoreCase("00:00")) {
            estimatedTimeText.setVisibility(View.VISIBLE);
            String estimatedTimeTextString = String.format(AppUtils.translate("Estimated Time Required: %s Hours:Minutes"), task.getEstimatedTime());
            estimatedTimeText.setText(estimatedTimeTextString);
        } else {
            estimatedTimeText.setVisibility(View.GONE);
        }

        if (task.getActualTime().isEnabled()) {
            String actualTimeTextString;

            // A null actual time value is shown as "-" instead of a time.
            if (task.getActualTime().getValue() != null) {
                actualTimeTextString = String.format(AppUtils.translate("Actual Time Spent: %s Hours:Minutes"), task.getActualTime().getValue());
            } else {
                actualTimeTextString = AppUtils.translate("Actual Time Spent: -");
            }

            actualTimeText.setText(actualTimeTextString);
        } else {
            actualTimeLayout.setVisibility(View.GONE);
        }

        if (actualTimeLayout.getVisibility() == View.GONE && estimatedTimeText.getVisibility() == View.GONE) {
            trainingTimeLayout.setVisibility(View.GONE);
        }
    }

    // ====== View Model calls ======
    private void onTasksLoaded(UserTasksResult result) {
        // Replaces the local task with the entry that has the same id in the reloaded list, then
        // redraws only the status row. A null result, or a list without a matching id, leaves the
        // task unchanged.
        if (result != null) {
            for (Task t : result.getTasks()) {
                if (t.getId() == task.getId()) {
                    task = t;
                    showStatus();
                }
            }
            // Only a reload started by onSigned broadcasts, and the flag is cleared first so the
            // broadcast happens once per signature.
            if (pendingReload) {
                pendingReload = false;
                broadcastTaskUpdate();
            }
        }
    }

    private void onAssignmentUpdated(TaskResult result) {
        try {
            // Only a result whose status is 1 is applied. Any other result leaves the screen
            // unchanged, with no message.
            if (result != null && result.getStatus() == 1) {
                applyAssignmentUpdate(result);
                showStatus();

                broadcastTaskUpdate();
                // The course-status broadcast is sent only when sign-off is not trainer-only.
                if (!signOffTrainerOnly) {
                    broadcastCourseStatusUpdate();
                }
            }
        } catch (Exception e) {
            AppUtils.showGenericError(this);
        }
    }

    /**
     * The first half of the save chain. When the uploaded file's metadata comes back tagged with
     * the home assignment action, it asks the backend to record the document. The reply then
     * arrives through savedDocument in onHomeAssignmentSubmitted.
     */
    private void onHomeAssignmentUploaded(SupportDocument document) {
        // Dispara o endpoint para registrar o metadado
        if (document != null && document.getAction().equals("uploadHomeAssignment")) {
            viewModel.saveDocument(document, jobTrainingType);
        }
    }

    /**
     * Copies the saved document into the task, which also marks the learner as signed off at the
     * upload time. It then redraws the home, revised and status sections. showHomeAssignment also
     * stops the upload spinner.
     */
    private void onHomeAssignmentSubmitted(SupportDocument document) {
        if (document != null) {
            AppUtils.log(document.toString());
            applyHomeAssignmentSubmission(document);
            showHomeAssignment();
            showRevisedAssignment();
            showStatus();
            broadcastTaskUpdate();
        }
    }

    /**
     * Any non-null delete result resets the local home assignment, which also clears the learner
     * sign-off, and redraws the sections that depend on it.
     */
    private void onAssignmentCleared(DeleteResult result) {
        if (result != null) {
            try {
                clearHomeAssignment();
                showHomeAssignment();
                showRevisedAssignment();
                showStatus();
                broadcastTaskUpdate();
            } catch (Exception e) {
                AppUtils.showGenericError(this);
            }
        }
    }

    /**
     * Runs after an answer is saved, and needs the result to carry data. The learner sign-off is
     * cleared only when the saved answer is empty, so saving a blank answer unchecks the task.
     */
    private void onAnswerChanged(StatusResult status) {
        if (status != null && status.getData() != null) {
            try {
                clearAnswerSignOff();
                showStatus();
                broadcastTaskUpdate();
            } catch (Exception e) {
                AppUtils.showGenericError(this);
            }
        }
    }

    // ====== UI / Click actions ======
    private void onUploadPermissionResult(Boolean granted) {
        // A denial ends the upload attempt and hides the spinner started by the Upload or Change
        // button. A grant continues to the picker, just as an already-held permission does.
        if (!granted) {
            hideProgress();
            return;
        }
        openFilePicker();
    }

    private void onDownloadPermissionResult(Boolean granted) {
        // A denial drops the download silently. A grant uses the URL and name that requestDownload
        // stored earlier.
        if (!granted) {
            return;
        }
        startDownload();
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled pick returns no data, so the uri is null and the spinner is hidden.
        Uri uri = (result.getData() != null && result.getData().getData() != null) ? result.getData().getData() : null;
        if (uri == null) {
            hideProgress();
            return;
        }

        // FileUriTask turns the picked content uri into a File and passes it to uploadFile. A null
        // File there also stops the spinner.
        new FilePickerUtils.FileUriTask(this, uri, file -> uploadFile(uri, file)).execute();
    }

    private void uploadFile(Uri uri, File file) {
        if (file == null) {
            hideProgress();
            return;
        }
        // The MIME type used for the support check comes from the file name's
        // extension. The uri-based type is only logged.
        String mime = FilePickerUtils.getFileType(file);
        AppUtils.log("mime:" + FilePickerUtils.getMimeType(this, uri));
        // The support check uses the MIME type from the file name together with the file's
        // extension.
        boolean isSupported = FilePickerUtils.isSupportedType(mime, PathUtils.getExtension(file.getName()));
        if (isSupported) {
            // This activity is passed as the upload callback, so onTransferCompleted receives the
            // finished transfer and starts the backend save.
            DownloadManager.getInstance().uploadWithData(file, file.getName(), 0, false, false, this, null, "");
        } else {
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            hideProgress();
        }

    }

    /**
     * Used by the single Download button shown once the trainer has signed off. It requests the
     * same home file as downloadUploadedAssignment.
     */
    private void downloadHomeAssignment(View v) {
        requestDownload(task.getHomeAssignment().getUrl(), task.getHomeAssignment().getFileName());
    }

    /**
     * The dialog carries the task as data, and onAlertClick reads it back to get the ids to
     * delete. The same "deleteHomeAssignment" string is used as the target id and as the fragment
     * tag.
     */
    private void confirmDeleteHomeAssignment(View v) {
        new AlertDialogFragment.Builder()
                .setTargetId("deleteHomeAssignment")
                .setMessage(AppUtils.translate("This cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(task)
                .build()
                .show(getSupportFragmentManager(), "deleteHomeAssignment");
    }

    /**
     * Replacing a file runs the same flow as the first upload: pick, transfer, then save. Nothing
     * is deleted beforehand.
     */
    private void changeHomeAssignment(View v) {
        pendingAction = "uploadHomeAssignment";

        if (PermissionUtils.checkPermission(Activity_JobTrainingTaskTrainee.this, storagePermissionLauncher, 4)) {
            openFilePicker();
        }
        uploadProgress.setVisibility(View.VISIBLE);
    }

    private void downloadUploadedAssignment(View v) {
        requestDownload(task.getHomeAssignment().getUrl(), task.getHomeAssignment().getFileName());
    }

    private void downloadEvaluation(View v) {
        requestDownload(task.getEvaluationDocument().getUrl(), task.getEvaluationDocument().getFileName());
    }

    private void downloadRevisedAssignment(View v) {
        requestDownload(task.getRevisedAssignment().getUrl(), task.getRevisedAssignment().getFileName());
    }


    /**
     * Toggles the learner's check-off after three guards, tried in order. A task signed off by
     * both sides cannot change. An unchecked open question needs an answer. A home assignment
     * needs an uploaded URL.
     */
    private void submitTask(View v) {
        if (task.getSignOff().isTrainerSignedOff() && task.getSignOff().isLearnerSignedOff()) {
            showPreventMessage("preventStudentAction");
        } else if (!task.getSignOff().isLearnerSignedOff() && task.getOpenQuestion().isEnabled() && (task.getOpenQuestion().getAnswer() == null || task.getOpenQuestion().getAnswer().equals(""))) {
            showPreventMessage("preventStudentActionOpenQuestion");
        } else if (task.getHomeAssignment().isEnabled() && (task.getHomeAssignment().getUrl() == null || task.getHomeAssignment().getUrl().equals(""))) {
            showPreventMessage("preventStudentActionAssignment");

        } else {
            // Passes the negation of the current learner sign-off, so each accepted tap flips it.
            // The reply arrives in onAssignmentUpdated.
            viewModel.submitTask(userId, jobTrainingId, memberId, task.getId(), !task.getSignOff().isLearnerSignedOff(), -1, 0, jobTrainingType);
        }
    }

    /**
     * The dialog receives the signature upload URL and reports back through onSigned, because this
     * activity is its listener.
     */
    private void signTask(View v) {
        showDialogFragment(SignatureDialog.newInstance(task.getSignature().getUploadUrl(), AppUtils.translate("Sign"), true, this));
    }


    private void viewSignature(View view) {

        // The image viewer opens only when the stored signature URL parses. Otherwise a generic
        // error is shown.
        if (AppUtils.parseUrl(task.getSignature().getImageUrl()) != null) {

            Intent intent = new Intent(this, Activity_ImageViewer.class);

            Bundle bundle = new Bundle();

            bundle.putSerializable("image", new ImageItem(task.getSignature().getImageUrl()));

            bundle.putBoolean("show_background", true);

            intent.putExtras(bundle);

            startActivity(intent);

        } else {

            AppUtils.showGenericError(this);

        }

    }

    @Override
    public void onSigned() {
        // The flag is set before the reload, so onTasksLoaded broadcasts once the signed task,
        // with its new image URL, has been read back.
        pendingReload = true;
        viewModel.loadTasks(userId, memberId, jobTrainingId, true, jobTrainingType);
    }

    private void downloadInstructions(View v) {
        requestDownload(task.getInstructions().getUrl(), task.getInstructions().getFileName());
    }

    // Evita que o pai intercepte a rolagem do campo de resposta enquanto o dedo estiver nele
    private boolean interceptAnswerTouch(View v, MotionEvent event) {
        answerEdit.getParent().requestDisallowInterceptTouchEvent(true);
        // Masking the action also matches ACTION_UP in multi-touch events. Returning false leaves
        // the touch for the EditText to handle normally.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            answerEdit.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * The answer is written into the local task before the call, so clearAnswerSignOff can check
     * it when the result arrives.
     */
    private void saveAnswer(View v) {
        task.getOpenQuestion().setAnswer(answerEdit.getText().toString());
        viewModel.saveAnswer(userId, memberId, jobTrainingId, task.getId(), task.getOpenQuestion().getAnswer(), jobTrainingType);
    }

    /**
     * Stores the target first, because when permission is missing the download resumes later from
     * onDownloadPermissionResult instead of here.
     */
    private void requestDownload(String url, String fileName) {
        downloadUrl = url;
        downloadFileName = fileName;
        if (PermissionUtils.checkPermission(this, downloadPermissionLauncher, 1)) {
            startDownload();
        }
    }

    /**
     * The toast is shown as soon as the download is handed to AppUtils.downloadFile, not when it
     * finishes.
     */
    private void startDownload() {
        AppUtils.downloadFile(this, downloadUrl, downloadFileName, null, false);
        AppUtils.showToast(this, AppUtils.translate("Check your downloads"));
    }

    public void openFilePicker() {
        FilePickerUtils.launchPicker(filePickerLauncher);
    }

    private void broadcastCourseStatusUpdate() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-ojt-course-status"));
    }

    /**
     * The "update-ojt" broadcast carries adapterTraineeInitialized as false, and every handler
     * that changes the task sends it.
     */
    private void broadcastTaskUpdate() {
        Intent intent = new Intent("update-ojt");
        intent.putExtra("adapterTraineeInitialized", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ====== Upload callbacks ======
    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {
        // Cancellation, progress and state changes are only logged. The spinner and the task stay
        // as they are until a completed transfer is saved.
        AppUtils.log(assignmentItem.toString());
    }

    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        AppUtils.log(assignmentItem.toString());
    }


    @Override
    public void onTransferCompleted(AssignmentItem assignmentItem) {
        AppUtils.log(assignmentItem.toString());
        // Sends the transfer's key, name, size and MIME type, together with the stored
        // pendingAction. The backend reply comes back through uploadedDocument and
        // onHomeAssignmentUploaded.
        viewModel.saveUploadedFile(userId, jobTrainingId, memberId, task.getId(), assignmentItem.getKey(), assignmentItem.getFileName(), assignmentItem.getSize(), assignmentItem.getMimeType(), "onTheJobTrainingHomeAssignment", pendingAction);
    }

    @Override
    public void onStateChanged2(AssignmentItem assignmentItem, TransferState transferState) {
        AppUtils.log(transferState.name());
    }

    // ====== Alerts ======
    @Override
    public void onAlertClick(String targetId, boolean positive, Serializable data) {
        // Only a positive answer to the delete confirmation triggers a call. It uses the task that
        // was attached to the dialog, including its home assignment id.
        Task t = (Task) data;
        if (targetId.equals("deleteHomeAssignment") && positive) {
            viewModel.deleteHomeAssignment(userId, memberId, jobTrainingId, t.getId(), t.getHomeAssignmentId(), jobTrainingType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the same keys that onCreate reads back, including the current task with any
        // local changes.
        super.onSaveInstanceState(outState);
        outState.putString("jobTrainingTitle", jobTrainingTitle);
        outState.putSerializable("task", task);
        outState.putInt("jtId", jobTrainingId);
        outState.putLong("memberId", memberId);
        outState.putBoolean("signOffRequired", signOffRequired);
        outState.putBoolean("signOffTrainerOnlyRequired", signOffTrainerOnly);
        outState.putBoolean("hasReportingPermissions", hasReportingPermissions);
        outState.putInt("jtType", jobTrainingType);
    }

    /**
     * Picks the message from the target id. Any id other than the two named ones gets the "trainer
     * has checked off" text. The id also serves as the dialog's fragment tag.
     */
    public void showPreventMessage(String targetId) {
        String message =
                targetId.equals("preventStudentActionOpenQuestion")
                        ? AppUtils.translate("Submit an answer to check off this task")
                        : targetId.equals("preventStudentActionAssignment")
                        ? AppUtils.translate("Upload a home assignment to check off this task")
                        : AppUtils.translate("Changes are not accepted after trainer has checked off the task");
        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), targetId);
    }

    /**
     * Copies the four sign-off fields from the server result. The admin flag is cleared, so
     * showStatus stops taking its "by Admin" branch once the learner toggles the task.
     */
    public void applyAssignmentUpdate(TaskResult result) {
        task.getSignOff().setLearnerSignedOff(result.isLearnerSignedOff());
        task.getSignOff().setLearnerSignOffDate(result.getLearnerSignOffDate());
        task.getSignOff().setTrainerSignedOff(result.isTrainerSignedOff());
        task.getSignOff().setTrainerSignOffDate(result.getTrainerSignOffDate());
        task.getSignOff().setLearnerSignedOffByAdmin(false);
    }

    /**
     * Records the saved file locally and treats the upload as the learner's check-off, using the
     * upload time as the sign-off date.
     */
    public void applyHomeAssignmentSubmission(SupportDocument document) {
        task.getHomeAssignment().setEnabled(true);
        task.getHomeAssignment().setUrl(document.getUrl());
        task.getHomeAssignment().setFileName(document.getFileName());
        task.getHomeAssignment().setUploadedAt(document.getUploadedAt());
        task.getSignOff().setLearnerSignedOff(true);
        task.getSignOff().setLearnerSignOffDate(document.getUploadedAt());
    }

    /**
     * Empty strings are used instead of null, because showHomeAssignment and showStatus call
     * equalsIgnoreCase on the URL and file name. The upload time is left as it was.
     */
    public void clearHomeAssignment() {
        task.getHomeAssignment().setEnabled(true);
        task.getHomeAssignment().setUrl("");
        task.getHomeAssignment().setFileName("");
        task.getSignOff().setLearnerSignedOff(false);
    }

    /**
     * The sign-off is only ever cleared here, never set. A non-empty answer leaves the current
     * state unchanged.
     */
    public void clearAnswerSignOff() {
        if (task.getOpenQuestion().getAnswer() == null || task.getOpenQuestion().getAnswer().equals("")) {
            task.getSignOff().setLearnerSignedOff(false);
        }
    }

    /**
     * Called when no upload follows the Upload or Change button, so the spinner from that
     * button is not left running.
     */
    public void hideProgress() {
        uploadProgress.setVisibility(View.GONE);
    }
}
