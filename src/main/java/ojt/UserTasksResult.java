package ojt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A trainee's tasks in a job training, as getJobTrainingUserTasks answers ("data.tasks"). Null
 * when the answer is not JSON.
 */
public class UserTasksResult {

    private final ArrayList<Task> tasks = new ArrayList<>();

    public static UserTasksResult fromJson(String json) {
        try {
            UserTasksResult result = new UserTasksResult();
            JSONArray tasks = new JSONObject(json).getJSONObject("data").getJSONArray("tasks");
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
}
