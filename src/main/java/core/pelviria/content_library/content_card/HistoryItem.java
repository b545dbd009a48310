package core.pelviria.content_library.content_card;

import java.io.Serializable;

/**
 * One entry of an element's history: its text (HTML) and its date (UTC).
 */
public class HistoryItem implements Serializable {
    private String text;
    private String date;

    public String getText() {
        return this.text;
    }

    public String getDate() {
        return this.date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
