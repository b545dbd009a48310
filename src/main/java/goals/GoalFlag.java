package goals;

import org.json.JSONObject;

/**
 * A goal's status as the card loads it for its status tab.
 */
public class GoalFlag {

    private int status;

    /** Reads {status}. */
    public static GoalFlag fromJson(JSONObject json) {
        GoalFlag flag = new GoalFlag();
        flag.status = json.optInt("status");
        return flag;
    }
}
