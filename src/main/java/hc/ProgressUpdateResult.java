package hc;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to setting a completion date (calculateActionOnSetCompletionDateCurriculum): its message, as FileEntry's name.
 */
public class ProgressUpdateResult extends FileEntry {

    public static ProgressUpdateResult fromJson(JSONObject json) {
        if (json == null)
            return null;
        ProgressUpdateResult result = new ProgressUpdateResult();
        result.setName(json.optString("message", ""));
        return result;
    }
}
