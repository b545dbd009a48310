/*
 * Serializable value holder pairing an integer type, which CardTypeAdapter uses to choose an icon
 * background, with a display label.
 */
package core.pelviria.content_library.content_card;

import java.io.Serializable;

public class CardTypeItem implements Serializable {
    private int type;
    private String label;

    public int getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
