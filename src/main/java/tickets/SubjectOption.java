package tickets;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One subject a support ticket can be filed under: the key sent with the ticket and the label
 * shown for it.
 */
public class SubjectOption implements Serializable {

    private String key;
    private String label;

    public static SubjectOption fromJson(JSONObject json) {
        SubjectOption option = new SubjectOption();
        option.key = json.optString("key");
        option.label = json.optString("label");
        return option;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
