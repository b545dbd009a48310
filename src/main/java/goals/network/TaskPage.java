package goals.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a goal's tasks, whether more follow, and whether the user may add tasks.
 */
public class TaskPage {

    private ArrayList tasks = new ArrayList();
    private boolean hasMore;
    private boolean canAddTask;

    /** Reads {tasks: [task], hasMore, canAddTask}. */
    public static TaskPage fromJson(JSONObject json) throws JSONException {
        TaskPage page = new TaskPage();
        JSONArray tasks = json.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            page.tasks.add(Task.fromJson(tasks.getJSONObject(i)));
        }
        page.hasMore = json.optBoolean("hasMore");
        page.canAddTask = json.optBoolean("canAddTask");
        return page;
    }

    public ArrayList getTasks() {
        return tasks;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean canAddTask() {
        return canAddTask;
    }
}
