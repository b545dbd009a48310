package globalreview;

import core.pelviria.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to saving a review's overall rating: its status, as the other save replies give it.
 */
public class GlobalReviewResult {

    private int status;

    /** Null for a null or non-JSON body; a missing status reads as 0. */
    public static GlobalReviewResult parse(String json) {
        if (json == null) return null;
        try {
            GlobalReviewResult result = new GlobalReviewResult();
            result.status = new JSONObject(json).optInt("status");
            return result;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public int getStatus() {
        return status;
    }
}
