package requests;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A member's request for external credits: who asked, for what, the file sent with it, and, once
 * accepted, the reviewer's comment.
 */
public class PendingCreditRequest implements Serializable {

    private String userName;
    private String title;
    private String fileUrl;
    private String comment;
    private boolean accepted;

    /** Reads {userName, title, fileUrl, comment, accepted}. */
    public static PendingCreditRequest fromJson(JSONObject json) {
        PendingCreditRequest request = new PendingCreditRequest();
        request.userName = json.optString("userName");
        request.title = json.optString("title");
        request.fileUrl = json.optString("fileUrl");
        request.comment = json.optString("comment");
        request.accepted = json.optBoolean("accepted");
        return request;
    }

    public String getUserName() {
        return userName;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getComment() {
        return comment;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
