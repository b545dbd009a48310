/*
 * File entry on a wall, holding an inherited id, a file name, a URL, a storage key and a mime
 * type, all kept as plain strings.
 */
package app.stream;

public class WallFile extends BaseModel {

    private String fileName;
    private String url;
    /**
     * Stored as given, with no check that it matches the URL.
     */
    private String key;
    private String mimeType;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String aName) {
        fileName = aName;
    }

    public void setUrl(String aUrl) {
        url = aUrl;
    }

    public String getKey() {
        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setKey(String aKey) {
        key = aKey;
    }

    public void setMimeType(String aMimeType) {
        mimeType = aMimeType;
    }
}
