/*
 * Reacts to an HTTP request made from the task-trainer screen. The save button is disabled at
 * onStart and enabled again at onFinish, so it cannot be pressed between the two calls. On
 * success, the task is saved with the screen's task, trainee and training ids and type, and the
 * screen is then told through onTaskSaved. On error, a generic error is shown.
 */
package core.pelviria.job_training_new;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

class UploadCallback implements HttpHelper.ResponseCallback {
    final Activity_JobTrainingTaskTrainer screen;

    UploadCallback(Activity_JobTrainingTaskTrainer screen) {
        this.screen = screen;
    }

    @Override
    public void onError(String error) {
        AppUtils.showError(screen);
    }

    @Override
    public void onStart() {
        Activity_JobTrainingTaskTrainer.getSaveButton(screen).setEnabled(false);
    }

    @Override
    public void onFinish() {
        Activity_JobTrainingTaskTrainer.getSaveButton(screen).setEnabled(true);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // saveTask is called before onTaskSaved, so the screen hears of the save only after the
        // save has been requested.
        Activity_JobTrainingTaskTrainer.getTaskSaver(screen).saveTask(Activity_JobTrainingTaskTrainer.getTaskId(screen), Activity_JobTrainingTaskTrainer.getTraineeId(screen), Activity_JobTrainingTaskTrainer.getJobTrainingId(screen), false, Activity_JobTrainingTaskTrainer.getJobTrainingType(screen));
        Activity_JobTrainingTaskTrainer.onTaskSaved(screen);
    }
}
