package filters;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One choice of a filter group: the value sent for the group's key, its title, and for a sorting
 * choice the direction ("ASC" or "DESC"). As a chip it also carries its group's key.
 */
public class FilterOption implements Serializable {

    private String key;
    private String value;
    private String title;
    private String direction;
    private String type;

    /** Reads value, title and direction. */
    public static FilterOption fromJson(JSONObject json) {
        FilterOption option = new FilterOption();
        option.value = json.optString("value");
        option.title = json.optString("title");
        option.direction = json.optString("direction", null);
        return option;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSortDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setType(String type) {
        this.type = type;
    }
}
