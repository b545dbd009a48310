/*
 * Builds an "editGoal" request for GoalActionTask, adding the goal id as text and the edited
 * title, description, author, target and access as given. The JSON reply is parsed into a
 * GoalsResponse.
 */
package core.pelviria.goalCard;

import androidx.lifecycle.MutableLiveData;

import goals.network.GoalActionTask;
import goals.network.GoalsResponse;

import org.json.JSONObject;

/**
 * Saves a goal's title, description, author, target and access.
 */
class EditGoalTask extends GoalActionTask {

    /**
     * The params map takes strings, so the numeric goal id is converted.
     */
    EditGoalTask(long goalId, String title, String description, String author, String target, String access, MutableLiveData result) {
        super("editGoal", result);
        params.put("goalId", String.valueOf(goalId));
        params.put("title", title);
        params.put("description", description);
        params.put("author", author);
        params.put("target", target);
        params.put("access", access);
    }

    @Override
    protected Object parse(JSONObject json) {
        return GoalsResponse.fromJson(json);
    }
}
