package core.pelviria.job_training_new;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

/**
 * Handles the response to the trainer screen's upload request and keeps the save button disabled
 * while the request runs.
 */
class UploadCallback implements HttpHelper.ResponseCallback {
    final Activity_JobTrainingTaskTrainer this$0;

    UploadCallback(Activity_JobTrainingTaskTrainer activity_JobTrainingTaskTrainer) {
        this.this$0 = activity_JobTrainingTaskTrainer;
    }

    @Override
    public void onError(String error) {
        AppUtils.showError(this$0);
    }

    @Override
    public void onStart() {
        Activity_JobTrainingTaskTrainer.getSaveButton(this$0).setEnabled(false);
    }

    @Override
    public void onFinish() {
        Activity_JobTrainingTaskTrainer.getSaveButton(this$0).setEnabled(true);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // The task is saved only after the upload succeeds, and the screen is then told it was
        // saved.
        Activity_JobTrainingTaskTrainer.getTaskSaver(this$0).saveTask(Activity_JobTrainingTaskTrainer.getTaskId(this$0), Activity_JobTrainingTaskTrainer.getTraineeId(this$0), Activity_JobTrainingTaskTrainer.getJobTrainingId(this$0), false, Activity_JobTrainingTaskTrainer.getJobTrainingType(this$0));
        Activity_JobTrainingTaskTrainer.onTaskSaved(this$0);
    }
}
