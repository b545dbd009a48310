package core.pelviria.utils;

import java.io.Serializable;

/**
 * Serializable value object. name starts as "", so getName returns non-null unless setName(null)
 * was called.
 */
public class FileEntry implements Serializable {
    private String name = "";
    private int id;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    //region ----------------- EVENT CARD ---------------------

    private boolean noConnection;

    /** A reply's status code and message are kept in id and name. */
    public int getStatusCode() {
        return id;
    }

    public void setErrorCode(int errorCode) {
        this.id = errorCode;
    }

    public String getErrorMessage() {
        return name;
    }

    public void setErrorMessage(String errorMessage) {
        this.name = errorMessage;
    }

    /** A request still running: its start marker is the only entry with enabled set. */
    public boolean isLoading() {
        return enabled;
    }

    public void setNoConnection(boolean noConnection) {
        this.noConnection = noConnection;
    }

    //endregion

    //region ----------------- CURRICULA ---------------------

    public void setLoading(boolean loading) {
        this.enabled = loading;
    }

    /** Keeps a reply's "status" and "message" (0 and "" when missing). */
    public void readStatus(org.json.JSONObject json) {
        setErrorCode(json.optInt("status", 0));
        setErrorMessage(json.optString("message", ""));
    }

    //endregion
}
