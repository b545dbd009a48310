/*
 * Simple wall post with an inherited id, holding the author's name and photo, a header, date text,
 * the message body, a via label, a liked flag, a like count and a thumbnail.
 */
package app.stream;

public class WallPost extends BaseModel {

    private String userName;
    private String header;
    private String dateAdd;
    private String message;
    private String userPhoto;
    private String via;
    /**
     * liked and likes are set independently, so nothing keeps the flag consistent with the count.
     */
    private boolean liked;
    private int likes;
    private String thumbnail;

    public String getUserName() {
        return userName;
    }

    public String getHeader() {
        return header;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public String getMessage() {
        return message;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getVia() {
        return via;
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    /**
     * Only the count is stored; nothing changes liked when it is updated.
     */
    public void setLikes(int aLikes) {
        likes = aLikes;
    }

    public void setHeader(String aHeader) {
        header = aHeader;
    }

    public void setThumbnail(String aThumbnail) {
        thumbnail = aThumbnail;
    }


    public void setDateAdd(String aDateAdd) {
        dateAdd = aDateAdd;
    }

    public void setMessage(String aMessage) {
        message = aMessage;
    }

    public void setUserPhoto(String aUserPhoto) {
        userPhoto = aUserPhoto;
    }

    public void setVia(String aVia) {
        via = aVia;
    }

    /**
     * Stored as given; calling this does not change likes.
     */
    public void setLiked(boolean aLiked) {
        liked = aLiked;
    }

    public boolean isLiked() {
        return liked;
    }
}
