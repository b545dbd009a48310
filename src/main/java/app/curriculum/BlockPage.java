package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * A page of the curriculum's prerequisites (getPrerequisites): the reply's status and message; nothing reads more of it.
 */
public class BlockPage extends FileEntry {

    /**
     * Null input gives null.
     */
    public static BlockPage fromJson(JSONObject json) {
        if (json == null)
            return null;
        BlockPage model = new BlockPage();
        model.readStatus(json);
        return model;
    }
}
