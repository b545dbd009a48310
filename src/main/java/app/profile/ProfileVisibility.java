/*
 * Holds five boolean profile visibility switches as Serializable data. Each starts false after
 * construction and changes only through its own setter. The getters use a getShow prefix rather
 * than isShow, so anything that reads properties by name has to follow these exact method names.
 */
package app.profile;

import java.io.Serializable;

public class ProfileVisibility implements Serializable {
    private boolean showCourses;

    private boolean showCertifications;
    private boolean showBadges;

    private boolean showPoints;
    private boolean showFriends;

    /**
     * All five flags read false until set.
     */
    public ProfileVisibility() {

    }

    public boolean getShowCourses() {
        return showCourses;
    }

    public boolean getShowPoints() {
        return showPoints;
    }

    public boolean getShowFriends() {
        return showFriends;
    }

    public boolean getShowBadges() {
        return showBadges;
    }

    public boolean getShowCertifications() {
        return showCertifications;
    }

    public void setShowCourses(boolean showCourses) {
        this.showCourses = showCourses;
    }


    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    public void setShowFriends(boolean showFriends) {
        this.showFriends = showFriends;
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    public void setShowCertifications(boolean showCertifications) {
        this.showCertifications = showCertifications;
    }
}
