/*
 * Builds a getGoal request that carries the goal id as a string parameter, and parse turns the
 * answer's "goal" object into a Goal.
 */
package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import ee.Goal;

import goals.network.GoalActionTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the goal the card shows.
 */
class RecordStore extends GoalActionTask {

    RecordStore(long goalId, MutableLiveData result) {
        super("getGoal", result);
        params.put("goalId", String.valueOf(goalId));
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "goal" is missing or is not an object; it does
        // not yield null.
        return Goal.fromJson(json.getJSONObject("goal"));
    }
}
