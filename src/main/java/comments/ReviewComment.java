package comments;

import org.json.JSONObject;

/**
 * A comment added to a performance review, as the server returns it: its text.
 */
public class ReviewComment {

    private String text;

    /** Null for the empty object that a failed or unreadable reply leaves. */
    public static ReviewComment parse(JSONObject json) {
        if (json == null || json.length() == 0) return null;
        ReviewComment comment = new ReviewComment();
        comment.text = json.optString("text", "");
        return comment;
    }

    public String getText() {
        return text;
    }
}
