package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * A destinations page reply (getDestinationsStructureForMobile), as its status and message.
 */
public class ReviewItem extends FileEntry {

    public static ReviewItem parseJson(JSONObject data) {
        ReviewItem item = new ReviewItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
