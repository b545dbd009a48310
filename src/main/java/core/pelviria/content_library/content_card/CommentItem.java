package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The categories reply of one element (get_element_categories), as its status and message.
 */
public class CommentItem extends FileEntry {

    public static CommentItem parseJson(JSONObject data) {
        CommentItem item = new CommentItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }
}
