package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.network.GoalActionTask;
import goals.network.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a task's status; hands on the task as it now is.
 */
class LoadGoalDetailTask extends GoalActionTask {

    LoadGoalDetailTask(long taskId, String name, MutableLiveData result) {
        super("changeTaskStatus", result);
        params.put("taskId", String.valueOf(taskId));
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return Task.fromJson(json.getJSONObject("task"));
    }
}
