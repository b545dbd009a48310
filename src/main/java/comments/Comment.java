/*
 * Holds one discussion comment, built either from a server JSON object by fromJson or directly
 * from values by of. After that, only the vote count, the reply count and the user's vote can
 * change, through their setters.
 */
package comments;

/**
 * One comment (or reply) of a discussion: its ids, text, author, date, votes, number of replies
 * and the current user's vote ("up", "down" or null).
 */
public class Comment {

    private int commentId;
    /**
     * Set only by fromJson, so a comment made with of keeps 0.
     */
    private int discussionId;
    private String message;
    private String authorName;
    private int authorId;
    private String avatarUrl;
    private String date;
    private int voteCount;
    private int replyCount;
    private String myVote;

    public int getCommentId() {
        return commentId;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDate() {
        return date;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getMyVote() {
        return myVote;
    }

    public void setMyVote(String myVote) {
        this.myVote = myVote;
    }

    /** A comment made from the fields a reply screen is opened with. */
    public static Comment of(int commentId, String message, String authorName, int authorId, String avatarUrl,
                             String date, int voteCount, int replyCount, String myVote) {
        Comment comment = new Comment();
        comment.commentId = commentId;
        comment.message = message;
        comment.authorName = authorName;
        comment.authorId = authorId;
        comment.avatarUrl = avatarUrl;
        comment.date = date;
        comment.voteCount = voteCount;
        comment.replyCount = replyCount;
        comment.myVote = myVote;
        return comment;
    }

    static Comment fromJson(org.json.JSONObject json) {
        // The server keys differ from the fields here: votes and replies feed voteCount and
        // replyCount. Missing text keys give null and missing numbers give 0.
        Comment comment = of(json.optInt("commentId"), json.optString("message", null), json.optString("authorName", null),
                json.optInt("authorId"), json.optString("avatarUrl", null), json.optString("date", null),
                json.optInt("votes"), json.optInt("replies"), json.optString("myVote", null));
        comment.discussionId = json.optInt("discussionId");
        return comment;
    }
}
