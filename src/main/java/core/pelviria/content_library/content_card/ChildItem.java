package core.pelviria.content_library.content_card;

import java.io.Serializable;

/**
 * One child row under a content list row: its id and title.
 */
public class ChildItem implements Serializable {
    private int id;
    private String title;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
