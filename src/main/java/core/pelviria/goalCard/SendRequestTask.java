/*
 * Builds a sendRequest request with the goal id, a name and the target user id, all sent as
 * strings, and reads the whole answer into a GoalsResponse.
 */
package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.network.GoalActionTask;
import goals.network.GoalsResponse;

import org.json.JSONObject;

/**
 * Sends a request about the goal, by name, to a user.
 */
class SendRequestTask extends GoalActionTask {

    SendRequestTask(long goalId, String name, long userId, MutableLiveData result) {
        super("sendRequest", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("name", name);
        params.put("userId", String.valueOf(userId));
    }

    @Override
    protected Object parse(JSONObject json) {
        // The whole JSON object is given to GoalsResponse.fromJson, not a nested field of it.
        return GoalsResponse.fromJson(json);
    }
}
