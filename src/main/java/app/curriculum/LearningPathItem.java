/*
 * Holds one learning path read from a JSON object. fromJson fills every field with a fixed default
 * when its key is absent, and the getters expose the result unchanged. Being Serializable, it can
 * be stored or passed whole.
 */
package app.curriculum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A learning path in a curriculum's list: its steps, supplemental count, progress and time spent.
 */
public class LearningPathItem implements Serializable {

    private String title;
    private String imageUrl;
    private int stepCount;
    private String supplementalId;
    private boolean required;
    private boolean locked;
    private String lockedMessage;
    private int progress;
    private String timeSpent;

    /** Each key is named as its getter (e.g. title, locked); no imageUrl leaves it null (no image). */
    public static LearningPathItem fromJson(JSONObject json) {
        // json must not be null. Missing keys never throw, so an item always comes back; imageUrl
        // is the only field that can be null.
        LearningPathItem item = new LearningPathItem();
        item.title = json.optString("title", "");
        item.imageUrl = json.optString("imageUrl", null);
        item.stepCount = json.optInt("stepCount", 0);
        item.supplementalId = json.optString("supplementalId", "");
        item.required = json.optBoolean("required", false);
        item.locked = json.optBoolean("locked", false);
        // Defaults to empty, so it can be read safely even when locked is false. Whether the reply
        // pairs it with locked is not checked.
        item.lockedMessage = json.optString("lockedMessage", "");
        // optInt also accepts a numeric string such as "75". Anything unreadable gives 0, as does
        // an absent key.
        item.progress = json.optInt("progress", 0);
        // Kept as the text sent, not parsed into a duration, so its format is whatever the reply
        // uses.
        item.timeSpent = json.optString("timeSpent", "");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getSupplementalId() {
        return supplementalId;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getLockedMessage() {
        return lockedMessage;
    }

    public int getProgress() {
        return progress;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

}
