package ojt;

import jobtraining.PerformanceItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A member's past completions of a job training, as getUserPastHomeAssignments answers
 * ("data.completions"). Null when the answer is not JSON.
 */
public class PastAssignmentsResult {

    private final ArrayList<PerformanceItem> completions = new ArrayList<>();

    public static PastAssignmentsResult fromJson(String json) {
        try {
            PastAssignmentsResult result = new PastAssignmentsResult();
            JSONArray completions = new JSONObject(json).getJSONObject("data").getJSONArray("completions");
            for (int i = 0; i < completions.length(); i++) {
                result.completions.add(PerformanceItem.fromJson(completions.getJSONObject(i)));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<PerformanceItem> getCompletions() {
        return completions;
    }
}
