package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to a favourite toggle (toggleFavorite): its status, message and the new flag.
 */
public class FavouriteResult extends FileEntry {

    private boolean favourite;

    public static FavouriteResult parseJson(JSONObject data) {
        FavouriteResult result = new FavouriteResult();
        result.setId(data.optInt("status"));
        result.setName(data.optString("message", ""));
        result.favourite = data.optBoolean("isFavorite");
        return result;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
