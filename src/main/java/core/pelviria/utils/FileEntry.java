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
}
