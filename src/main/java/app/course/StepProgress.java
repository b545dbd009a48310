package app.course;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress the server returns after a step's attempt ends or a lecture's progress is sent,
 * kept as its JSON text so it can travel in the "update-lecture" broadcast.
 */
public class StepProgress implements Serializable {

    private final String json;

    private StepProgress(String json) {
        this.json = json;
    }

    /** Null when there is no response or it is not a JSON object. */
    public static StepProgress parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new StepProgress(new JSONObject(response).toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
