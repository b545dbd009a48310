/*
 * Holds the status and message read from a JSON response body.
 */
package performance.review.tasks;

import core.pelviria.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewResponse {

    private int status;
    private String message;

    /**
     * Returns null for a null or unparsable body. A missing status reads as 0 and a missing
     * message as an empty string; for example, {"status":1} gives status 1.
     */
    public static ReviewResponse parse(String json) {
        ReviewResponse res = new ReviewResponse();
        if (json == null) return null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            res.setStatus(jsonObj.optInt("status"));
            res.setMessage(jsonObj.optString("message", ""));
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
        return res;
    }

    public int getStatus() { return status; }

    public void setMessage(String message) { this.message = message; }

    public void setStatus(int status) { this.status = status; }
}
