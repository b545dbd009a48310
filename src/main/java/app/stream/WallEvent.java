/*
 * Event entry on a wall, holding an inherited id, a title, subtitle, photo, location, and start
 * and end times as longs.
 */
package app.stream;

public class WallEvent extends BaseModel {

    private String title;
    private String subtitle;
    private String photo;
    private String location;
    /**
     * Stored as given. Nothing checks that endTime is at or after startTime, and no unit is
     * applied here.
     */
    private long startTime;
    private long endTime;

    /**
     * Returns null until setLocation has been called.
     */
    public String getLocation() {
        return location;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setLocation(String aLocation) {
        location = aLocation;
    }

    public void setSubtitle(String aSubtitle) {
        subtitle = aSubtitle;
    }

    public void setEndTime(long aEndTime) {
        endTime = aEndTime;
    }


    public void setTitle(String aTitle) {
        title = aTitle;
    }


    public void setPhoto(String aPhoto) {
        photo = aPhoto;
    }

    public void setStartTime(long aStartTime) {
        startTime = aStartTime;
    }
}
