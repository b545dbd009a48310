/*
 * Holds the server's verdict on a submitted code: whether the code is valid and whether further
 * attempts are blocked.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class ValidationResult extends FileEntry {

    private boolean valid;
    private boolean blocked;

    /**
     * Returns null only for null input; absent fields fall back to their defaults and do not cause
     * failure.
     */
    public static ValidationResult parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        ValidationResult result = new ValidationResult();
        // Enabled false marks this as the finished result, distinct from the repository's enabled
        // placeholder that is posted on start.
        result.setEnabled(false);
        try {
            result.setValid(object.optBoolean("valid", false));
            // An omitted blocked flag counts as blocked, and an omitted valid flag counts as
            // invalid.
            result.setBlocked(object.optBoolean("blocked", true));
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isValid() {
        return valid;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
