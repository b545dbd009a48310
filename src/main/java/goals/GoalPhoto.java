package goals;

import org.json.JSONObject;

/**
 * The photo a goal shows.
 */
public class GoalPhoto {

    private String url;

    /** Reads {url}. */
    public static GoalPhoto fromJson(JSONObject json) {
        GoalPhoto photo = new GoalPhoto();
        photo.url = json.optString("url");
        return photo;
    }

    public String getUrl() {
        return url;
    }
}
