package core.schoox.job_training_new;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.pelviria.job_training_new.JobTrainingApi;

import ojt.DeleteResult;
import ojt.StatusResult;
import ojt.SupportDocument;
import ojt.TaskResult;
import ojt.UserTasksResult;

/**
 * The trainee task screen's requests, through JobTrainingApi: each result, or null when the
 * request failed, goes to its LiveData.
 */
public class JobTrainingViewModel extends ViewModel {

    public final MutableLiveData<UserTasksResult> userTasks = new MutableLiveData<>();
    public final MutableLiveData<TaskResult> taskResult = new MutableLiveData<>();
    public final MutableLiveData<SupportDocument> uploadedDocument = new MutableLiveData<>();
    public final MutableLiveData<SupportDocument> savedDocument = new MutableLiveData<>();
    public final MutableLiveData<DeleteResult> deleteResult = new MutableLiveData<>();
    public final MutableLiveData<StatusResult> answerResult = new MutableLiveData<>();

    /** Hands a task's result, or null on failure or cancel, to the LiveData. */
    private static <T> JobTrainingApi.TaskCallback into(MutableLiveData<T> target) {
        return new JobTrainingApi.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                target.setValue((T) result);
            }

            @Override
            public void onFailure(AsyncTask task, Object result) {
                target.setValue(null);
            }

            @Override
            public void onCancel(AsyncTask task) {
                target.setValue(null);
            }
        };
    }

    /** Marks the trainee's task done (value true) or not. */
    public void submitTask(long acadId, int jtId, long memberId, int taskId, boolean value, int score, int taskType, int jtType) {
        new JobTrainingApi.MarkTaskAsStudentTask(acadId, jtId, memberId, taskId, value, score, taskType, jtType, into(taskResult)).execute();
    }

    public void loadTasks(long acadId, long memberId, int jtId, boolean reload, int jtType) {
        new JobTrainingApi.GetJobTrainingUserTasksTask(acadId, memberId, jtId, jtType, into(userTasks)).execute();
    }

    public void saveAnswer(long acadId, long memberId, int jtId, int taskId, String answer, int jtType) {
        new JobTrainingApi.SaveFreeTask(acadId, jtId, taskId, answer, memberId, jtType, into(answerResult)).execute();
    }

    /**
     * Registers a file uploaded to S3 (its key, name, size and type) under the source; the
     * document comes back tagged with the screen's action.
     */
    public void saveUploadedFile(long acadId, int jtId, long memberId, int taskId, String key, String fileName, Double size, String mimeType, String source, String action) {
        new JobTrainingApi.UploadFilesTask(acadId, jtId, memberId, taskId, fileName, key, size.intValue(), mimeType, fileName, source, new JobTrainingApi.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                ((SupportDocument) result).setAction(action);
                uploadedDocument.setValue((SupportDocument) result);
            }

            @Override
            public void onFailure(AsyncTask task, Object result) {
                uploadedDocument.setValue(null);
            }

            @Override
            public void onCancel(AsyncTask task) {
                uploadedDocument.setValue(null);
            }
        }).execute();
    }

    /** Saves the registered file as the task's home assignment. */
    public void saveDocument(SupportDocument document, int jtType) {
        new JobTrainingApi.SaveHomeAssignmentTask(document, jtType, into(savedDocument)).execute();
    }

    public void deleteHomeAssignment(long acadId, long memberId, int jtId, int taskId, int homeAssignmentId, int jtType) {
        new JobTrainingApi.DeleteHomeAssignmentTask(acadId, memberId, jtId, taskId, homeAssignmentId, jtType, into(deleteResult)).execute();
    }
}
