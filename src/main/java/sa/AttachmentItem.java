package sa;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A file attached to an inbox message: its name and the URL it opens from.
 */
public class AttachmentItem implements Serializable {
    private String name;
    private String url;

    public static AttachmentItem parse(JSONObject json) {
        AttachmentItem item = new AttachmentItem();
        item.name = json.optString("name");
        item.url = json.optString("url");
        return item;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
