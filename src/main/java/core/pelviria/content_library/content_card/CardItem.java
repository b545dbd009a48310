package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * A comments reply (get_comments, comment removal), as its status and message.
 */
public class CardItem extends FileEntry {

    public static CardItem parseJson(JSONObject data) {
        CardItem item = new CardItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
