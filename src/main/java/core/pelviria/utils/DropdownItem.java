package core.pelviria.utils;

import java.io.Serializable;

/**
 * One choice of a BottomSheetHelper list: the text shown, the value handed back when it is
 * picked, and any data that goes with it.
 */
public class DropdownItem implements Serializable {

    private final String text;
    private final String value;
    private final Serializable data;

    public DropdownItem(String text, String value, Serializable data) {
        this.text = text;
        this.value = value;
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public Serializable getData() {
        return data;
    }
}
