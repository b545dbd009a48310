package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * The reply to a JSON POST, read for its outcome only.
 */
public class JsonPostResult extends FileEntry {

    public static JsonPostResult fromJson(JSONObject json) {
        JsonPostResult result = new JsonPostResult();
        result.setEnabled(false);
        return result;
    }
}
