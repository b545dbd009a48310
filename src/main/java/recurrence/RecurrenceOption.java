package recurrence;

import java.io.Serializable;

/**
 * One choice of a RecurrenceDialog: its tag (a SessionScope tag) and its text.
 */
public class RecurrenceOption implements Serializable {

    private int tag;
    private String text;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
