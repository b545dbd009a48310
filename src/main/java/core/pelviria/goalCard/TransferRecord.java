/*
 * Builds a getStatus request with the goal id and a status number, both sent as strings, and reads
 * the whole answer into a GoalFlag.
 */
package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.GoalFlag;
import goals.network.GoalActionTask;

import org.json.JSONObject;

/**
 * Loads the goal's status for the card's status tab.
 */
class TransferRecord extends GoalActionTask {

    TransferRecord(long goalId, int status, boolean showLoading, MutableLiveData result) {
        super("getStatus", result);
        params.put("goalId", String.valueOf(goalId));
        // The status is sent as decimal text, so a status of 3 goes out as "3".
        params.put("status", String.valueOf(status));
    }

    @Override
    protected Object parse(JSONObject json) {
        return GoalFlag.fromJson(json);
    }
}
