package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * A page read for its outcome, with the offset it was asked for.
 */
public class OffsetResult extends FileEntry {

    private int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public static OffsetResult fromJson(JSONObject json) {
        OffsetResult result = new OffsetResult();
        result.setEnabled(false);
        return result;
    }
}
