package courselock;

import org.json.JSONObject;

/**
 * What saving a completion date would do to a locked course. Enabled while the request runs;
 * code 1 asks the admin to confirm, with the server's message.
 */
public class LockStatus {

    private boolean enabled;
    private int code;
    private String message;

    public LockStatus(boolean enabled, int code, String message) {
        this.enabled = enabled;
        this.code = code;
        this.message = message;
    }

    public static LockStatus fromJson(JSONObject json) {
        return new LockStatus(false, json.optInt("code"), json.optString("message"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
