/*
 * Requests getGoalDetail for one goal id and view type, then hands the parsed goal to the live
 * data.
 */
package goals.network;

import androidx.lifecycle.MutableLiveData;

import ee.Goal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a goal's details as the given view shows them.
 */
public class GoalDetailTask extends GoalActionTask {

    public GoalDetailTask(MutableLiveData result, long goalId, String viewType) {
        super("getGoalDetail", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("viewType", viewType);
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        // A missing "goal" object throws here; the base task logs the error and posts null.
        return Goal.fromJson(json.getJSONObject("goal"));
    }
}
