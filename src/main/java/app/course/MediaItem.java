/*
 * CourseNode subtype storing a media entry's name, availability and download flags, a hidden flag
 * and a long timestamp; each member is a plain stored value with no validation.
 */
package app.course;

public class MediaItem extends CourseNode{

    private String name;
    private boolean available;
    private boolean downloaded;
    private boolean hidden;
    private long timestamp;

    public boolean isAvailable() {
        return available;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
