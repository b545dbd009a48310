/*
 * Document entry on a wall, holding an inherited id, a size, mime type, path, URL and title, set
 * and read through plain accessors.
 */
package app.stream;

public class WallDocument extends BaseModel {

    /**
     * An int, so it can't hold sizes above Integer.MAX_VALUE.
     */
    private int size;
    private String mimeType;
    private String path;
    private String url;
    private String title;

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setSize(int aSize) {
        size = aSize;
    }

    public void setUrl(String aUrl) {
        url = aUrl;
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    public void setMimeType(String aMimeType) {
        mimeType = aMimeType;
    }

    public void setTitle(String aName) {
        title = aName;
    }
}
