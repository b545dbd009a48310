package data;

import coaching2.CustomField;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A custom field's answer in a session (_embedded.customFields): the field's name, shown as the
 * row's title, and the answer (a CustomField: fieldId and title), shown as its subtitle.
 */
public class CoachingSessionItem implements Serializable {

    private String name;
    private CustomField customField;

    /** A null or empty string, or an unreadable one, gives an empty list. */
    public static ArrayList parseList(String json) {
        ArrayList items = new ArrayList();
        if (AppUtils.nullIfEmpty(json) == null) return items;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                CoachingSessionItem item = new CoachingSessionItem();
                item.name = array.getJSONObject(i).optString("name");
                item.customField = CustomField.fromJson(array.getJSONObject(i));
                items.add(item);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
        return items;
    }

    public CustomField getCustomField() {
        return customField;
    }

    /** The row's title side: the field's name. */
    public CoachingSessionItem getSession() {
        return this;
    }

    /** The row's subtitle side: the answer. */
    public CoachingSessionItem getDetails() {
        return this;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return customField.getTitle();
    }
}
