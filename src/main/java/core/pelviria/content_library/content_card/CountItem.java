package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to an added comment, as its status and message.
 */
public class CountItem extends FileEntry {

    public static CountItem parseJson(JSONObject data) {
        CountItem item = new CountItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
