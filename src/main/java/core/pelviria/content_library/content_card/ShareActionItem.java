package core.pelviria.content_library.content_card;

import java.io.Serializable;

/**
 * One share action: its key (save, share, edit, ...) and its label.
 */
public class ShareActionItem implements Serializable {
    private String action;
    private String label;

    public String getAction() {
        return this.action;
    }

    public String getLabel() {
        return this.label;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
