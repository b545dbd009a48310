package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * A page of the curriculum's metrics (getCurriculumMetrics): the reply's status and message; nothing reads more of it.
 */
public class ItemPage extends FileEntry {

    /**
     * Null input gives null.
     */
    public static ItemPage fromJson(JSONObject json) {
        if (json == null)
            return null;
        ItemPage model = new ItemPage();
        model.readStatus(json);
        return model;
    }
}
