/*
 * Holds the job context (job id, type, title, display mode and trainee) and turns load and save
 * calls into parameter maps for JobTrainingRepository. Each public load or save method posts a map
 * to its own query LiveData. switchMap then asks the repository for a fresh LiveData and passes
 * its values on through the matching output stream, no longer forwarding the previous request's
 * values. The setters must run before any load or save, because every map is built from the
 * current fields.
 */
package core.schoox.job_training_new.job_training_card;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import ojt.TaskResult;
import ojt.UserTasksResult;

import ojtdata.CoursesResult;
import ojtdata.ImageConfig;
import ojtdata.JobTrainingRepository;

import java.util.HashMap;

public class JobTrainingCardViewModel extends AndroidViewModel {
    private long jobId;
    private String jobTitle;
    private long jtType;
    private int displayMode;
    private long traineeId;

    private final MutableLiveData<HashMap<String, String>> tasksQuery = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> coursesQuery = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> ojtQuery = new MutableLiveData<>();

    private final MutableLiveData<HashMap<String, String>> trainerScoreQuery = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> traineeScoreQuery = new MutableLiveData<>();

    // Scores handed to the repository together with each save request
    private int trainerScore = -1;
    private int traineeScore = -1;
    /**
     * The last* pair feeds courseUpdates (trainee saves) and the pair above feeds taskUpdates
     * (trainer saves); -1 is their value before any save sets them.
     */
    private int lastTrainerScore = -1;
    private int lastTraineeScore = -1;

    protected final LiveData<ImageConfig> tasksLiveData =
            Transformations.switchMap(tasksQuery, params ->
                    Transformations.map(JobTrainingRepository.tasks(params), t -> t)
            );

    protected final LiveData<CoursesResult> coursesLiveData =
            Transformations.switchMap(coursesQuery, params ->
                    Transformations.map(JobTrainingRepository.courses(params), t -> t)
            );

    protected final LiveData<UserTasksResult> ojtLiveData =
            Transformations.switchMap(ojtQuery, params ->
                    Transformations.map(JobTrainingRepository.ojt(params), u -> u)
            );

    /**
     * switchMap runs this lambda when a new map is dispatched, so trainerScore and traineeScore
     * are read then, after saveTrainerResult has updated them.
     */
    protected final LiveData<TaskResult> taskUpdates =
            Transformations.switchMap(trainerScoreQuery, params ->
                    Transformations.map(JobTrainingRepository.trainerScore(params, trainerScore, traineeScore), q -> q)
            );

    /**
     * lastTrainerScore and lastTraineeScore are read when the new map is dispatched, so
     * saveTaskResult sets them before posting.
     */
    protected final LiveData<TaskResult> courseUpdates =
            Transformations.switchMap(traineeScoreQuery, params ->
                    Transformations.map(JobTrainingRepository.traineeScore(params, lastTrainerScore, lastTraineeScore), q -> q)
            );

    public JobTrainingCardViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadTasks() {
        HashMap<String, String> params = new HashMap<>();
        params.put("jid", String.valueOf(jobId));
        params.put("jtType", String.valueOf(jtType));
        params.put("panel", "true");
        // A traineeId of zero or less adds no trainee key, so only jid, jtType and panel are sent.
        if (traineeId > 0) {
            params.put("traineeId", String.valueOf(traineeId));
        }
        // postValue hands the map to the main thread; if several maps are posted before it runs,
        // only the last one is dispatched.
        tasksQuery.postValue(params);
    }

    public long getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public long getJtType() {
        return jtType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public long getTraineeId() {
        return traineeId;
    }

    public void loadCourses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("jid", String.valueOf(jobId));
        params.put("jtType", String.valueOf(jtType));
        params.put("panel", "true");
        if (traineeId > 0) {
            params.put("traineeId", String.valueOf(traineeId));
        }
        coursesQuery.postValue(params);
    }

    /**
     * Unlike the task and course loads, the trainee goes under "userId" and there is no "panel"
     * key.
     */
    public void loadOjt() {
        HashMap<String, String> params = new HashMap<>();
        params.put("jid", String.valueOf(jobId));
        params.put("jtType", String.valueOf(jtType));
        if (traineeId > 0) {
            params.put("userId", String.valueOf(traineeId));
        }
        ojtQuery.postValue(params);
    }

    /**
     * The trainerScore parameter shadows the field of the same name and is stored in
     * lastTrainerScore. A score of -1 means none: lastTraineeScore keeps its old value and no
     * "score" key is sent. For example, saveTaskResult(12, true, -1, 4) sends tid=12 and
     * value=true and sets only lastTrainerScore to 4.
     */
    public void saveTaskResult(int taskId, boolean checked, int score, int trainerScore) {
        lastTrainerScore = trainerScore;

        HashMap<String, String> params = new HashMap<>();
        params.put("jid", String.valueOf(jobId));
        params.put("jtType", String.valueOf(jtType));
        params.put("tid", String.valueOf(taskId));
        // Sent as the text "true" or "false".
        params.put("value", String.valueOf(checked));
        if (score != -1) {
            lastTraineeScore = score;
            params.put("score", String.valueOf(score));
        }
        if (traineeId > 0) {
            params.put("userId", String.valueOf(traineeId));
        }
        traineeScoreQuery.postValue(params);
    }

    /**
     * Mirrors saveTaskResult for the trainer side: traineeScore is always stored, and trainerScore
     * only when score is not -1. For example, score 5 with traineeScore 3 sends score=5 and stores
     * both values before posting.
     */
    public void saveTrainerResult(int taskId, boolean checked, int score, int traineeScore) {
        this.traineeScore = traineeScore;

        HashMap<String, String> params = new HashMap<>();
        params.put("jid", String.valueOf(jobId));
        params.put("jtType", String.valueOf(jtType));
        params.put("tid", String.valueOf(taskId));
        params.put("value", String.valueOf(checked));
        if (score != -1) {
            this.trainerScore = score;
            params.put("score", String.valueOf(score));
        }
        if (traineeId > 0) {
            params.put("userId", String.valueOf(traineeId));
        }
        trainerScoreQuery.postValue(params);
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setJtType(long jtType) {
        this.jtType = jtType;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setTraineeId(long traineeId) {
        this.traineeId = traineeId;
    }
}
