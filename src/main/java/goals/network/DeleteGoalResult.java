package goals.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a goal's deletion: status (0 when deleted) and the goal's id.
 */
public class DeleteGoalResult {

    private int status;
    private long goalId;

    /** Reads {status, goalId}; null when the text is not a JSON object. */
    public static DeleteGoalResult parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            DeleteGoalResult result = new DeleteGoalResult();
            result.status = json.optInt("status", -1);
            result.goalId = json.optLong("goalId");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public long getGoalId() {
        return goalId;
    }
}
