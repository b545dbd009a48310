package pc;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to a forced unassign (forceUnassign): its message, as FileEntry's name.
 */
public class UnassignResult extends FileEntry {

    public static UnassignResult fromJson(JSONObject json) {
        if (json == null)
            return null;
        UnassignResult result = new UnassignResult();
        result.setName(json.optString("message", ""));
        return result;
    }
}
