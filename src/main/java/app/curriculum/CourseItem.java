package app.curriculum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A course in a curriculum's list.
 */
public class CourseItem implements Serializable {

    private String title;
    private String imageUrl;
    private boolean required;
    private boolean locked;
    private boolean completed;
    private String prerequisiteId;

    /** Each key is named as its getter (e.g. title, locked); no imageUrl leaves it null (no image). */
    public static CourseItem fromJson(JSONObject json) {
        CourseItem item = new CourseItem();
        item.title = json.optString("title", "");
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
