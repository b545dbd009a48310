package api;

import org.json.JSONObject;

/**
 * A request's outcome to show the user: the server's code (200 when done) and message. Enabled
 * while the request runs.
 */
public class ApiResult {

    private boolean enabled;
    private int code;
    private String message;

    public ApiResult(boolean enabled, int code, String message) {
        this.enabled = enabled;
        this.code = code;
        this.message = message;
    }

    public static ApiResult fromJson(JSONObject json) {
        return new ApiResult(false, json.optInt("code"), json.optString("message"));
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
