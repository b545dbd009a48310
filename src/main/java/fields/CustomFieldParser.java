package fields;

import coaching2.CustomField;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One custom field of the academy's coaching sessions (fields name, fieldType, id, editable; its
 * dropdown options embedded), with the answer given to it.
 */
public class CustomFieldParser implements Serializable {

    private long id;
    private String title;
    private int type;
    private ArrayList options;
    private CustomField value = new CustomField();

    /** The options are read from _embedded.dropdowns, each as a CustomField. */
    public static CustomFieldParser fromJson(JSONObject json) {
        CustomFieldParser field = new CustomFieldParser();
        field.id = json.optLong("id");
        field.title = json.optString("name");
        field.type = json.optInt("fieldType");
        JSONObject embedded = json.optJSONObject("_embedded");
        if (embedded != null && embedded.optJSONArray("dropdowns") != null) {
            field.options = CustomField.listFromJson(embedded.optString("dropdowns"));
        }
        return field;
    }

    /** A null or empty string gives an empty list; an unreadable one throws. */
    public static ArrayList listFromJson(String json) throws Exception {
        ArrayList fields = new ArrayList();
        if (AppUtils.nullIfEmpty(json) == null) return fields;
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            fields.add(fromJson(array.getJSONObject(i)));
        }
        return fields;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ArrayList getOptions() {
        return options;
    }

    public CustomField getValue() {
        return value;
    }

    public void setValue(CustomField value) {
        this.value = value;
    }
}
