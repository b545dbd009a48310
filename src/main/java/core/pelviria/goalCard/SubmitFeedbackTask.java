/*
 * Builds a submitFeedback request with the goal id, the user's comments, a view type and a date
 * flag, and reads the answer into a GoalProgressResult.
 */
package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.GoalProgressResult;
import goals.network.GoalActionTask;

import org.json.JSONObject;

/**
 * Sends feedback on the goal; hands on the goal's progress after it.
 */
class SubmitFeedbackTask extends GoalActionTask {

    SubmitFeedbackTask(boolean dateType, long goalId, String comments, String viewType, MutableLiveData result) {
        super("submitFeedback", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("comments", comments);
        params.put("viewType", viewType);
        // The boolean travels as text, so true is sent as "1" and false as "0".
        params.put("dateType", dateType ? "1" : "0");
    }

    @Override
    protected Object parse(JSONObject json) {
        return GoalProgressResult.fromJson(json);
    }
}
