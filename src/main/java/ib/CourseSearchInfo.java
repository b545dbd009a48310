package ib;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A course that a search found: its id, title, image, the user's progress and the coupon that
 * opens it.
 */
public class CourseSearchInfo implements Serializable {

    private final long id;
    private final String title;
    private final String imageUrl;
    private final int progress;
    private final String coupon;

    CourseSearchInfo(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        progress = json.optInt("progress");
        coupon = json.optString("coupon", null);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getProgress() {
        return progress;
    }

    public String getCoupon() {
        return coupon;
    }
}
