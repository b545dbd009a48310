package goals.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a link attached to a goal: status (0 when attached).
 */
public class AddLinkResult {

    private int status;

    /** Reads {status}; null when the text is not a JSON object. */
    public static AddLinkResult parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            AddLinkResult result = new AddLinkResult();
            result.status = json.optInt("status", -1);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }
}
