package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to a rating (set_rating): its status, message and the element's new average rating.
 */
public class RatingResult extends FileEntry {

    private double rating;

    public static RatingResult parseJson(JSONObject data) {
        RatingResult result = new RatingResult();
        result.setId(data.optInt("status"));
        result.setName(data.optString("message", ""));
        result.rating = data.optDouble("rating", 0);
        return result;
    }

    public double getRating() {
        return rating;
    }
}
