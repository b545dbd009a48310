/*
 * Link entry on a wall, holding an inherited id, a title, URL, thumbnail, icon, count and type.
 */
package app.stream;

public class WallLink extends BaseModel {
    private String title;
    private String url;
    private String thumbnail;
    private String icon;
    /**
     * Defaults to 0 until setCount is called.
     */
    private int count;
    /**
     * Kept as free text; nothing here restricts it to a fixed set of values.
     */
    private String type;

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int aCount) {
        count = aCount;
    }

    public void setUrl(String aUrl) {
        url = aUrl;
    }

    public void setType(String aType) {
        type = aType;
    }

    public void setThumbnail(String aThumbnail) {
        thumbnail = aThumbnail;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }


    public void setIcon(String aIcon) {
        icon = aIcon;
    }
}
