package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to a posted URL, as its status and message.
 */
public class AttachmentItem extends FileEntry {

    public static AttachmentItem parseJson(JSONObject data) {
        AttachmentItem item = new AttachmentItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
