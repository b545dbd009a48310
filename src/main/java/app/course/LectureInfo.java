/*
 * Serializable holder for a lecture's title, description, URL, path and tag, filled and read
 * through plain accessors with no checks; any field added later must also be serializable for
 * instances to serialize.
 */
package app.course;

import java.io.Serializable;

public class LectureInfo implements Serializable {
    private String title;
    private String description;
    private String url;
    private String path;
    private String tag;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
