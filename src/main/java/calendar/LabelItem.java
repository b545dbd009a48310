/*
 * Parses one legend entry from JSON with opt getters, so a missing name or colour becomes an empty
 * string.
 */
package calendar;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A category of the calendar legend: its name and colour.
 */
public class LabelItem implements Serializable {

    private String name;
    private String color;

    public static LabelItem fromJson(JSONObject json) {
        LabelItem label = new LabelItem();
        label.name = json.optString("name");
        label.color = json.optString("color");
        return label;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
