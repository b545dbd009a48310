package ojt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task's completion as the job-training actions return it: its time ("timestamp").
 */
public class TimeSpentResult {

    private long completionTime;

    public static TimeSpentResult fromJson(String json) throws JSONException {
        TimeSpentResult result = new TimeSpentResult();
        result.completionTime = new JSONObject(json).optLong("timestamp");
        return result;
    }

    public long getCompletionTime() {
        return completionTime;
    }
}
