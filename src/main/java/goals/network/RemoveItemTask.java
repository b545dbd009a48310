package goals.network;

import androidx.lifecycle.MutableLiveData;

import goals.GoalPhoto;

import org.json.JSONObject;

/**
 * Sets the file just uploaded under key as the goal's photo; hands on the photo the goal now
 * shows.
 */
public class RemoveItemTask extends GoalActionTask {

    public RemoveItemTask(MutableLiveData result, String key, long goalId) {
        super("savePhoto", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("key", key);
    }

    @Override
    protected Object parse(JSONObject json) {
        return GoalPhoto.fromJson(json);
    }
}
