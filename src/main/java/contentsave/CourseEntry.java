package contentsave;

import org.json.JSONObject;

/**
 * The server's answer to a save request: success, a result code, a message, and whether the saved
 * content waits for approval.
 */
public class CourseEntry {

    private boolean success;
    private int code;
    private String message;
    private boolean needsApproval;

    public static CourseEntry fromJson(JSONObject json) {
        CourseEntry entry = new CourseEntry();
        entry.setSuccess(json.optBoolean("success"));
        entry.setCode(json.optInt("code"));
        entry.setMessage(json.optString("message"));
        entry.needsApproval = json.optBoolean("needsApproval");
        return entry;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean needsApproval() {
        return needsApproval;
    }
}
