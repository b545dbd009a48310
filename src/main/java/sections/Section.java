package sections;

import java.io.Serializable;

/**
 * A titled section of a dashboard page.
 */
public class Section implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
