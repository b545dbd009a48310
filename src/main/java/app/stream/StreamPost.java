/*
 * Serializable model of one stream post. It holds the author, timing, like state, comment settings
 * and visibility flags, plus raw lists of liked users, groupings, comments and nested posts.
 * Nearly every member is a plain accessor. The exceptions are setCleanText, which stores a cleaned
 * copy of its input, and addComment, which creates the comment list the first time it is needed.
 */
package app.stream;

import java.io.Serializable;
import java.util.ArrayList;

import core.pelviria.utils.AppUtils;

public class StreamPost implements Serializable {

    private int id;
    private int template;
    private String userName;
    private String userPhoto;
    private String dateAdd;
    private String via;
    private int likes;
    private long timeAdded;
    private boolean defaultPost;
    private boolean following;
    private boolean shareable;
    private boolean pinned;
    private boolean visible;
    private boolean editable;
    private String header;
    /**
     * None of these four lists has an element type, so the code does not check what they hold.
     */
    private ArrayList likedUsers;
    private ArrayList viaGroupingList;
    /**
     * Stays null until setCommentList or addComment is called, so getCommentList can return null.
     */
    private ArrayList commentList;
    private ArrayList postList;
    private String likesText;
    private boolean likeStatus;
    private String likesHeader;
    /**
     * Held as a double, not an int, so callers read a fractional type even for whole counts.
     */
    private double commentsCount;
    private String cleanText;
    private boolean commentsEnabled;
    /**
     * Stored as given; nothing here compares it with the number of comments in commentList.
     */
    private int commentsLimit;

    public boolean isEditable() {
        return editable;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setFollowing(boolean aFollowing) {
        following = aFollowing;
    }

    public void setShareable(boolean aShareable) {
        shareable = aShareable;
    }

    public void setPinned(boolean aPinned) {
        pinned = aPinned;
    }

    public void setEditable(boolean aEditable) {
        editable = aEditable;
    }

    public void setCommentList(ArrayList aCommentList) {
        commentList = aCommentList;
    }

    /**
     * Stored independently of commentList, so it need not match the list's size.
     */
    public void setCommentsCount(double commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDateAdd(String aDateAdd) {
        dateAdd = aDateAdd;
    }

    public void setDefaultPost(boolean aDefaultPost) {
        defaultPost = aDefaultPost;
    }

    public void setVisible(boolean aVisible) {
        visible = aVisible;
    }

    public void setHeader(String aHeader) {
        header = aHeader;
    }

    public void setId(int aId) {
        id = aId;
    }

    /**
     * Stores the caller's list itself; later changes through either reference are visible to both.
     */
    public void setLikedUsers(ArrayList aLikedUsers) {
        likedUsers = aLikedUsers;
    }

    public void setLikeStatus(boolean aLikeStatus) {
        likeStatus = aLikeStatus;
    }

    public void setLikes(int aLikes) {
        likes = aLikes;
    }

    public void setLikesHeader(String aLikesHeader) {
        likesHeader = aLikesHeader;
    }


    public void setLikesText(String aLikesText) {
        likesText = aLikesText;
    }

    public void setCommentsLimit(int commentsLimit) {
        this.commentsLimit = commentsLimit;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public void setPostList(ArrayList postList) {
        this.postList = postList;
    }


    /**
     * The stored value is the output of AppUtils.cleanString, so getCleanText may return something
     * other than what was passed in.
     */
    public void setCleanText(String cleanText) {
        this.cleanText = AppUtils.cleanString(cleanText);
    }


    public void setTimeAdded(long aTimeAdded) {
        timeAdded = aTimeAdded;
    }

    /**
     * Creates the list the first time it is needed, so comments can be added without
     * setCommentList. If setCommentList was called earlier, this appends to that caller's list.
     */
    public void addComment(StreamComment aComment) {
        if (commentList == null) {
            commentList = new ArrayList();
        }
        commentList.add(aComment);
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setUserPhoto(String aUserPhotoUrl) {
        userPhoto = aUserPhotoUrl;
    }

    public ArrayList getCommentList() {
        return commentList;
    }

    public void setVia(String aVia) {
        via = aVia;
    }

    public double getCommentsCount() {
        return commentsCount;
    }

    public void setViaGroupingList(ArrayList aViaGroupingList) {
        viaGroupingList = aViaGroupingList;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public String getHeader() {
        return header;
    }

    public int getId() {
        return id;
    }

    public ArrayList getLikedUsers() {
        return likedUsers;
    }

    public int getLikes() {
        return likes;
    }

    public String getLikesHeader() {
        return likesHeader;
    }

    public String getLikesText() {
        return likesText;
    }

    public int getCommentsLimit() {
        return commentsLimit;
    }

    public ArrayList getPostList() {
        return postList;
    }

    public String getCleanText() {
        return cleanText;
    }


    public long getTimeAdded() {
        return timeAdded;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getVia() {
        return via;
    }

    public ArrayList getViaGroupingList() {
        return viaGroupingList;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public String toString() {
        // Includes the nested lists, so their toString output is embedded here. The visibility
        // flags, comment settings and cleanText are not printed.
        return "SStream [id=" + id + ", template=" + template + ", userName=" + userName + ", userPhoto=" + userPhoto + ", dateAdd=" + dateAdd + ", likes=" + likes + ", defaultPost=" + defaultPost
                + ", viaGroupingList=" + viaGroupingList + ", via=" + via + ", commentList=" + commentList + ", likesText=" + likesText + ", timeAdded=" + timeAdded + ", likeStatus=" + likeStatus + ", likesHeader="
                + likesHeader + ", header=" + header + ", postList=" + postList + ", commentsCount=" + commentsCount + "]";
    }

}
