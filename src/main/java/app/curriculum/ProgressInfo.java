package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The curriculum's management data (get_manage): the reply's status and message; nothing reads more of it.
 */
public class ProgressInfo extends FileEntry {

    /**
     * Null input gives null.
     */
    public static ProgressInfo fromJson(JSONObject json) {
        if (json == null)
            return null;
        ProgressInfo model = new ProgressInfo();
        model.readStatus(json);
        return model;
    }
}
