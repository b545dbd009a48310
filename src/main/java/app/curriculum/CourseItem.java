/*
 * Holds what a curriculum's course list shows for one course: title, image URL, whether it is
 * required, locked or completed, and its prerequisite id as text; being Serializable, it can
 * travel in an Intent or Bundle.
 */
package app.curriculum;

import java.io.Serializable;

/**
 * A course in a curriculum's list.
 */
public class CourseItem implements Serializable {

    private String title;
    private String imageUrl;
    private boolean required;
    private boolean locked;
    private boolean completed;
    private String prerequisiteId;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getPrerequisiteId() {
        return prerequisiteId;
    }

}
