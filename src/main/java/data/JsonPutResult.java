package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * The reply to a JSON PUT, read for its outcome only.
 */
public class JsonPutResult extends FileEntry {

    public static JsonPutResult fromJson(JSONObject json) {
        JsonPutResult result = new JsonPutResult();
        result.setEnabled(false);
        return result;
    }
}
