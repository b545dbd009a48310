package ojt;

import core.pelviria.utils.FileEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A trainee's tasks in a job training, as getJobTrainingUserTasks answers ("data.tasks"). Null
 * when the answer is not JSON. The card reads the answer's flags too.
 */
public class UserTasksResult extends FileEntry {

    private final ArrayList<Task> tasks = new ArrayList<>();
    private boolean trainer;
    private boolean showTasks;
    private boolean showChecklist;
    private boolean canSign;
    private boolean canSeeEvaluation;
    private boolean signOff;

    public static UserTasksResult fromJson(String json) {
        try {
            UserTasksResult result = new UserTasksResult();
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray tasks = data.getJSONArray("tasks");
            result.trainer = data.optBoolean("trainer");
            result.showTasks = data.optBoolean("showTasks");
            result.showChecklist = data.optBoolean("showChecklist");
            result.canSign = data.optBoolean("canSign");
            result.canSeeEvaluation = data.optBoolean("canSeeEvaluation");
            result.signOff = data.optBoolean("signOff");
            for (int i = 0; i < tasks.length(); i++) {
                result.tasks.add(Task.fromJson(tasks.getJSONObject(i)));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    /** The user is the trainee's trainer ("data.trainer"). */
    public boolean isTrainer() {
        return trainer;
    }

    /** The tasks are shown as tasks ("data.showTasks"). */
    public boolean isShowTasks() {
        return showTasks;
    }

    /** The tasks are shown as a checklist ("data.showChecklist"). */
    public boolean isShowChecklist() {
        return showChecklist;
    }

    /** The user may sign the tasks that ask for a signature ("data.canSign"). */
    public boolean canSign() {
        return canSign;
    }

    /** The user may see the trainer's evaluation ("data.canSeeEvaluation"). */
    public boolean canSeeEvaluation() {
        return canSeeEvaluation;
    }

    /** The courses ask for a sign-off ("data.signOff"). */
    public boolean isSignOff() {
        return signOff;
    }
}
