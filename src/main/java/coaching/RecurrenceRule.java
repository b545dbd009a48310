package coaching;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A session's recurrence (_embedded.recurrent), kept as the server sent it.
 */
public class RecurrenceRule implements Serializable {

    private String json;

    public static RecurrenceRule fromJson(JSONObject recurrent) {
        RecurrenceRule rule = new RecurrenceRule();
        rule.json = recurrent.toString();
        return rule;
    }

    @Override
    public String toString() {
        return json;
    }
}
