package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.network.GoalActionTask;

import org.json.JSONObject;

/**
 * Deletes a task; hands on true when it is gone (status 0), false when the server kept it.
 */
class LoadProgressTask extends GoalActionTask {

    LoadProgressTask(long taskId, String name, MutableLiveData result) {
        super("deleteTask", result);
        params.put("taskId", String.valueOf(taskId));
    }

    @Override
    protected Object parse(JSONObject json) {
        return json.optInt("status", -1) == 0;
    }
}
