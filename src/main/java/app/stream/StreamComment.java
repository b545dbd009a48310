/*
 * Serializable holder for one comment: its id, the author's photo and name, the date text, the
 * comment body and like data. Its values are read and written only through the accessors, and
 * nothing keeps likes, likesHeader and liked consistent with one another.
 */
package app.stream;

import java.io.Serializable;

public class StreamComment implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String photo;
    private String name;
    private String dateAdd;
    private String commentText;
    private int likes;
    private String likesHeader;
    private boolean liked;

    public String getCommentText() {
        return commentText;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public String getLikesHeader() {
        return likesHeader;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setCommentText(String aCommentText) {
        commentText = aCommentText;
    }

    public void setDateAdd(String aDateAdd) {
        dateAdd = aDateAdd;
    }

    public void setId(int aId) {
        id = aId;
    }

    public void setLiked(boolean aLiked) {
        liked = aLiked;
    }

    public void setLikes(int aLikes) {
        likes = aLikes;
    }

    public void setLikesHeader(String aLikesHeader) {
        likesHeader = aLikesHeader;
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setPhoto(String aPhoto) {
        photo = aPhoto;
    }

    @Override
    public String toString() {
        // Lists every field, so the output can hold the full comment text.
        return "SComment [id=" + id + ", photo=" + photo + ", name=" + name + ", dateAdd=" + dateAdd + ", commentText=" + commentText + ", likes=" + likes + ", likesHeader=" + likesHeader + ", liked=" + liked
                + "]";
    }
}
