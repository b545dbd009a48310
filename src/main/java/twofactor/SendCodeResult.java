/*
 * Records the reply to a code request: the server message, stored as the entry name, and whether
 * sending is blocked.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class SendCodeResult extends FileEntry {

    private boolean blocked;

    public static SendCodeResult parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        SendCodeResult result = new SendCodeResult();
        result.setEnabled(false);
        try {
            result.setName(object.optString("message", ""));
            // blocked defaults to true when the reply omits it, so an incomplete reply counts as
            // blocked.
            result.setBlocked(object.optBoolean("blocked", true));
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
