/*
 * Holds one equivalent item read from a JSON object: fromJson fills every field once with opt
 * reads, so a missing key gives a default instead of an error, and the class offers only getters
 * after that.
 */
package equivalencies;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event, course or curriculum that counts as equivalent to an event.
 */
public class EquivalencyItem implements Serializable {

    private long id;
    private String title;
    private String type;
    private String objectType;
    private String category;
    private String imageUrl;
    private int progress;
    private boolean bundle;
    private boolean available;

    /** Reads the keys named as the getters ("isBundle" and "isAvailable" for the flags). */
    public static EquivalencyItem fromJson(JSONObject json) {
        // json must not be null, because the first opt call below dereferences it.
        EquivalencyItem item = new EquivalencyItem();
        item.id = json.optLong("id");
        item.title = json.optString("title");
        // type and objectType fall back to null when their keys are missing, while title, category
        // and imageUrl use optString without a fallback and so become an empty string.
        item.type = json.optString("type", null);
        item.objectType = json.optString("objectType", null);
        item.category = json.optString("category");
        item.imageUrl = json.optString("imageUrl");
        // progress becomes 0, and each flag false, when its key is missing or cannot be converted.
        item.progress = json.optInt("progress");
        item.bundle = json.optBoolean("isBundle");
        item.available = json.optBoolean("isAvailable");
        return item;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isAvailable() {
        return available;
    }
}
