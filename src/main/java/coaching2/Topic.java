/*
 * Holds a coaching topic, an id and title parsed from JSON, plus a selection flag that lives only
 * on the client. The repository also uses these parsers for form lists, which carry the same two
 * fields.
 */
package coaching2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

public class Topic implements Serializable {

    private long id;
    private String title;

    /**
     * Not read from JSON; it starts false and changes only through setSelected.
     */
    private boolean selected;

    /**
     * Missing keys give id 0 and an empty title; null comes back only for null input or an
     * unexpected exception.
     */
    public static Topic fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        Topic topic = new Topic();
        try {
            topic.setId(jsonObject.optLong("id", 0));
            topic.setTitle(jsonObject.optString("title", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return topic;
    }

    /**
     * Input that AppUtils.nullIfEmpty maps to null gives an empty list; a parse failure or any
     * non-object element also yields an empty list, dropping rows already read.
     */
    public static ArrayList listFromJson(String jsonArray) {
        if (null == AppUtils.nullIfEmpty(jsonArray)) return new ArrayList();
        ArrayList topics = new ArrayList();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                topics.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return topics;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
