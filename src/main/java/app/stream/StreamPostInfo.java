/*
 * Serializable holder for a post summary: the post id, the author's name and photo, the date, a
 * header, a raw comments list and a likes text. Every field is set separately and nothing is
 * derived.
 */
package app.stream;

import java.io.Serializable;
import java.util.ArrayList;

public class StreamPostInfo implements Serializable {

    private String postId;
    private String userName;
    private String photo;
    private String dateAdd;
    private String header;
    /**
     * Stores whatever list setComments receives, as is; element types are unchecked.
     */
    private ArrayList comments;
    private String likesText;

    public String getUserName() {
        return userName;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public ArrayList getComments() {
        return comments;
    }

    public String getLikesText() {
        return likesText;
    }

    public String getPhoto() {
        return photo;
    }

    public void setHeader(String aHeader) {
        header = aHeader;
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    public void setPostId(String aPostId) {
        postId = aPostId;
    }

    public void setDateAdd(String aDateAdd) {
        dateAdd = aDateAdd;
    }

    public void setComments(ArrayList aComments) {
        comments = aComments;
    }

    public void setLikesText(String aLikesText) {
        likesText = aLikesText;
    }

    public void setPhoto(String aPhoto) {
        photo = aPhoto;
    }
}
