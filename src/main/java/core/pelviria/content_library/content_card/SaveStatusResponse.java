/*
 * Parses a JSON response object into a FileEntry. The "status" integer becomes the id, "message"
 * becomes the name (empty if absent), and the optional data.save and data.pending booleans are
 * copied. A null input returns null. So does any exception while parsing, for example a missing
 * "status" or a "data" value that is not an object.
 */
package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

public class SaveStatusResponse extends FileEntry {
    private boolean save;
    private boolean pending;

    public static SaveStatusResponse parseJson(JSONObject data) {
        if (data == null) {
            return null;
        } else {
            SaveStatusResponse info = new SaveStatusResponse();
            // Enabled is set to false for every parsed response, before any field is read.
            info.setEnabled(false);

            try {
                info.setId(data.getInt("status"));
                info.setName(data.optString("message", ""));
                if (data.has("data") && data.getJSONObject("data") != null) {
                    JSONObject dataObject = data.getJSONObject("data");
                    if (dataObject.has("save")) {
                        // Stays false unless "data" holds a "save" key whose value reads as a
                        // boolean.
                        info.setSave(dataObject.optBoolean("save", false));
                    }

                    if (dataObject.has("pending")) {
                        info.setPending(dataObject.optBoolean("pending", false));
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }

            return info;
        }
    }

    public boolean isSave() {
        return this.save;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSave(boolean save) {
        this.save = save;
    }
}
