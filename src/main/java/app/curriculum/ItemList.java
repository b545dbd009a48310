package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The curriculum's start-up data (init): the reply's status and message; nothing reads more of it.
 */
public class ItemList extends FileEntry {

    /**
     * Null input gives null.
     */
    public static ItemList fromJson(JSONObject json) {
        if (json == null)
            return null;
        ItemList model = new ItemList();
        model.readStatus(json);
        return model;
    }
}
