package core.pelviria.content_library.content_card;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a content list: its id, title and image, whether it is checked, and its child rows (ChildItem).
 */
public class ListItem implements Serializable {
    private int id;
    private String title;
    private String imageUrl;
    private boolean checked;
    private ArrayList children;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /** The number of child rows; 0 when there are none. */
    public int getChildCount() {
        return this.children == null ? 0 : this.children.size();
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }
}
