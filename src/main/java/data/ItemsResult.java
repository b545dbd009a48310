package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * A reply read for its outcome only.
 */
public class ItemsResult extends FileEntry {

    public static ItemsResult fromJson(JSONObject json) {
        ItemsResult result = new ItemsResult();
        result.setEnabled(false);
        return result;
    }
}
