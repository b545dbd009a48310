package ojt;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * The answer to marking a task: its status (1 done) and the task's sign-offs ("data.task"), with
 * the evaluation status and score that the marking set. Null when the answer is not JSON.
 */
public class TaskResult extends FileEntry {

    private int taskId;
    private int newRow;
    private int status;
    private boolean learnerSignedOff;
    private long learnerSignOffDate;
    private boolean trainerSignedOff;
    private long trainerSignOffDate;
    private int evaluationStatus;
    private int score;

    public static TaskResult fromJson(String json, int taskType) {
        try {
            JSONObject object = new JSONObject(json);
            TaskResult result = new TaskResult();
            result.status = object.optInt("status");
            JSONObject data = object.optJSONObject("data");
            JSONObject task = data == null ? null : data.optJSONObject("task");
            if (task != null) {
                result.learnerSignedOff = task.optBoolean("learnerSignedOff");
                result.learnerSignOffDate = task.optLong("learnerSignOffDate");
                result.trainerSignedOff = task.optBoolean("trainerSignedOff");
                result.trainerSignOffDate = task.optLong("trainerSignOffDate");
                result.newRow = task.optInt("new");
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public boolean isLearnerSignedOff() {
        return learnerSignedOff;
    }

    public long getLearnerSignOffDate() {
        return learnerSignOffDate;
    }

    public boolean isTrainerSignedOff() {
        return trainerSignedOff;
    }

    public long getTrainerSignOffDate() {
        return trainerSignOffDate;
    }

    /** 1 marked without a score, 2 with one. */
    public void setEvaluationStatus(int evaluationStatus) {
        this.evaluationStatus = evaluationStatus;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /** 1 when the marking made a new row for the task ("data.task.new"). */
    public int getNewRow() {
        return newRow;
    }

    /** The task that was marked. */
    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
