/*
 * Holds one curriculum step read from a JSON object. fromJson copies each key into a field with a
 * fixed default, and the getters expose those fields. progress is the only field that can change
 * after parsing, through setProgress.
 */
package app.curriculum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A step of a curriculum: a course, an event (type or parentType "Event", subtype "iltEvents" in class) or a learning path.
 */
public class CurriculumItem implements Serializable {

    private String title;
    private String type;
    private String parentType;
    private String subtype;
    private boolean bundle;
    private String code;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private boolean locked;
    private int progress;
    private String imageUrl;

    /** Each key is named as its getter (e.g. title, locked); no imageUrl leaves it null (no image). */
    public static CurriculumItem fromJson(JSONObject json) {
        // json must not be null, since its first use would throw. A missing key never throws:
        // strings become empty, the two booleans false and progress 0, so an item is always
        // returned and no string but imageUrl is null.
        CurriculumItem item = new CurriculumItem();
        item.title = json.optString("title", "");
        item.type = json.optString("type", "");
        item.parentType = json.optString("parentType", "");
        item.subtype = json.optString("subtype", "");
        item.bundle = json.optBoolean("bundle", false);
        item.code = json.optString("code", "");
        item.startDate = json.optString("startDate", "");
        item.endDate = json.optString("endDate", "");
        item.startTime = json.optString("startTime", "");
        item.endTime = json.optString("endTime", "");
        item.locked = json.optBoolean("locked", false);
        // optInt also reads a numeric string, so "40" gives 40. A value that cannot be read as a
        // number gives 0.
        item.progress = json.optInt("progress", 0);
        item.imageUrl = json.optString("imageUrl", null);
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getParentType() {
        return parentType;
    }

    public String getSubtype() {
        return subtype;
    }

    public boolean isBundle() {
        return bundle;
    }

    public String getCode() {
        return code;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getProgress() {
        return progress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Overwrites the parsed value with no range check, so any int, such as -5 or 250, is kept as
     * given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
