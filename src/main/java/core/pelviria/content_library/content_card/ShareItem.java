package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The history reply of one element (getHistory), as its status and message.
 */
public class ShareItem extends FileEntry {

    public static ShareItem parseJson(JSONObject data) {
        ShareItem item = new ShareItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
