/*
 * Serializable message shown on a wall, holding a key, title, body, date text, image, author and
 * link as plain strings. Unlike the BaseModel types, it has no numeric id.
 */
package app.stream;

import java.io.Serializable;

public class WallMessage implements Serializable {

    private String key;
    private String title;
    private String body;
    /**
     * Kept as text; nothing parses it into a date.
     */
    private String dateAdd;
    private String image;
    private String author;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }

    public void setKey(String aKey) {
        key = aKey;
    }

    public void setLink(String aLink) {
        link = aLink;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public void setBody(String aBody) {
        body = aBody;
    }

    public void setDateAdd(String aDateAdd) {
        dateAdd = aDateAdd;
    }

    public void setAuthor(String aAuthor) {
        author = aAuthor;
    }

    public void setImage(String aImage) {
        image = aImage;
    }
}
