package app.curriculum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event in a curriculum's list (type "ilt_event" in class or "vc_event" virtual).
 */
public class EventItem implements Serializable {

    private String title;
    private String type;
    private boolean bundle;
    private String imageUrl;
    private boolean required;
    private boolean locked;
    private boolean completed;
    private String prerequisiteId;

    /** Each key is named as its getter (e.g. title, locked); no imageUrl leaves it null (no image). */
    public static EventItem fromJson(JSONObject json) {
        EventItem item = new EventItem();
        item.title = json.optString("title", "");
        item.type = json.optString("type", "");
        item.bundle = json.optBoolean("bundle", false);
        item.imageUrl = json.optString("imageUrl", null);
        item.required = json.optBoolean("required", false);
        item.locked = json.optBoolean("locked", false);
        item.completed = json.optBoolean("completed", false);
        item.prerequisiteId = json.optString("prerequisiteId", "");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isBundle() {
        return bundle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getPrerequisiteId() {
        return prerequisiteId;
    }

}
