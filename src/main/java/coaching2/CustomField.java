/*
 * Holds one custom field entry with an id, a field id and a title, and parses it from JSON.
 * listFromJson applies fromJson to each element of a JSON array string.
 */
package coaching2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

public class CustomField implements Serializable {

    private long id;
    private long fieldId;
    private String title;

    /**
     * Missing keys take the defaults 0 and empty string rather than throwing, so null is returned
     * only for null input or an unexpected exception.
     */
    public static CustomField fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        CustomField customField = new CustomField();
        try {
            customField.setId(jsonObject.optLong("id", 0));
            customField.setFieldId(jsonObject.optLong("fieldId", 0));
            customField.setTitle(jsonObject.optString("title", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return customField;
    }

    /**
     * Input that AppUtils.nullIfEmpty maps to null gives an empty list; any element that is not an
     * object makes getJSONObject throw, and the whole result is then an empty list.
     */
    public static ArrayList listFromJson(String jsonArray) {
        if (null == AppUtils.nullIfEmpty(jsonArray)) return new ArrayList();
        ArrayList customFields = new ArrayList();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                customFields.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return customFields;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * The id can be set but has no getter here; getFieldId and getTitle are the only read
     * accessors.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
