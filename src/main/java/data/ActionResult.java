package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * The reply to a session action (complete, delete, ...), read for its outcome only.
 */
public class ActionResult extends FileEntry {

    public static ActionResult fromJson(JSONObject json) {
        ActionResult result = new ActionResult();
        result.setEnabled(false);
        return result;
    }
}
