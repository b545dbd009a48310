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

    //region ----------------- EVENTS LIST ---------------------

    private boolean noConnection;
    private int errorCode;
    private String errorMessage;

    /** Set when the request found no connection. */
    public void setNoConnection(boolean noConnection) {
        this.noConnection = noConnection;
    }

    /** -1000: the server could not be reached or answered with no JSON. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    //endregion
}
