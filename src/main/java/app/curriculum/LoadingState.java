package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The outcome of a request that returns no data (enrolment): the reply's status and message. The
 * screen shows any message as an error.
 */
public class LoadingState extends FileEntry {

    /**
     * Null input gives null.
     */
    public static LoadingState fromJson(JSONObject json) {
        if (json == null)
            return null;
        LoadingState model = new LoadingState();
        model.readStatus(json);
        return model;
    }
}
