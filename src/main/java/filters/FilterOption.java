package filters;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One choice of a filter group: the value it sends under its group's key, its label and, for a
 * sort choice, the direction.
 */
public class FilterOption implements Serializable {

    private String key;
    private String value;
    private String label;
    private String direction;
    private String type;

    /** Reads {id, name}, as the server lists its choices. */
    public static FilterOption fromJson(JSONObject json) {
        FilterOption option = new FilterOption();
        option.setValue(json.optString("id"));
        option.setLabel(json.optString("name"));
        return option;
    }

    /** The key of the group the option was selected in. */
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
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    //region ----------------- GOALS ---------------------

    private String field;

    /** The field a sort choice sorts by, where its value does not name it. */
    public void setField(String field) {
        this.field = field;
    }

    /** What a sort choice sends as sortBy: its field, else its value. */
    public String getSortField() {
        return field != null ? field : value;
    }

    //endregion
}
