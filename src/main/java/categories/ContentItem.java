package categories;

import java.io.Serializable;

/**
 * One element of the content library. Serializable so it travels in intents and bundles.
 */
public class ContentItem implements Serializable {

    private int id;
    private boolean advancedShareEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Whether sharing goes through the assignments screen rather than the plain share screen. */
    public boolean isAdvancedShareEnabled() {
        return advancedShareEnabled;
    }
}
