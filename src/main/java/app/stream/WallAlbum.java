/*
 * Album entry on a wall, holding an id inherited from BaseModel, a title, author, photo, date
 * text, count, subtitle and an enabled flag.
 */
package app.stream;

public class WallAlbum extends BaseModel {

    private String title;
    private String author;
    private String photo;
    private String date;
    private int count;
    private String subtitle;
    /**
     * Defaults to false, as Java boolean fields do, until setEnabled is called.
     */
    private boolean enabled;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCount(int aCount) {
        count = aCount;
    }

    public void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /**
     * The date is kept as text; nothing parses or checks its format.
     */
    public void setDate(String aDate) {
        date = aDate;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public void setSubtitle(String aSubtitle) {
        subtitle = aSubtitle;
    }

    public void setPhoto(String aPhoto) {
        photo = aPhoto;
    }

    public void setAuthor(String aAuthor) {
        author = aAuthor;
    }
}
