package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.network.GoalActionTask;
import goals.network.TaskPage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of the goal's tasks from offset, with the sort parameters, when there are any.
 */
class BitmapCache extends GoalActionTask {

    BitmapCache(long goalId, int offset, MutableLiveData result, HashMap sort) {
        super("getTasks", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("offset", String.valueOf(offset));
        if (sort != null) {
            params.putAll(sort);
        }
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return TaskPage.fromJson(json);
    }
}
