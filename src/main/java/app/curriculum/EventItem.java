/*
 * A Serializable holder for one curriculum event, with getters only. Nothing in this class assigns
 * the fields, so each getter returns null or false unless the object was filled by
 * deserialization.
 */
package app.curriculum;

import java.io.Serializable;

/**
 * An event in a curriculum's list (type "ilt_event" in class or "vc_event" virtual).
 */
public class EventItem implements Serializable {

    private String title;
    private String type;
    private boolean bundle;
    private String imageUrl;
    private boolean required;
    private boolean locked;
    private boolean completed;
    private String prerequisiteId;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isBundle() {
        return bundle;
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
