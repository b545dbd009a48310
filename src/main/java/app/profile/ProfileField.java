package app.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom profile field: its type ("text", "number", "dropdown", "date" or "dateTime"), title,
 * value (dates as "yyyy-MM-dd", date-times as "yyyy-MM-dd hh:mm a"), dropdown options and whether
 * the user may edit it.
 */
public class ProfileField {
    private int id;
    private String type;
    private String title;
    private String value;
    private String displayText;
    private List<String> options;
    private boolean enabled;

    public static ProfileField fromJson(JSONObject json) {
        ProfileField field = new ProfileField();
        field.id = json.optInt("id");
        field.type = json.optString("type");
        field.title = json.optString("title");
        field.value = json.optString("value");
        field.enabled = json.optBoolean("enabled", true);
        JSONArray array = json.optJSONArray("options");
        if (array != null) {
            field.options = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                field.options.add(array.optString(i));
            }
        }
        return field;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The stored date or date-time value. */
    public String getDateValue() {
        return value;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public List<String> getOptions() {
        return options;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
