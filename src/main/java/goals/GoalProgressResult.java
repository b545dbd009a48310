package goals;

import org.json.JSONObject;

/**
 * The goal's progress in percent after feedback was sent.
 */
public class GoalProgressResult {

    private long progress;

    /** Reads {progress}. */
    public static GoalProgressResult fromJson(JSONObject json) {
        GoalProgressResult result = new GoalProgressResult();
        result.progress = json.optLong("progress");
        return result;
    }

    public long getProgress() {
        return progress;
    }
}
