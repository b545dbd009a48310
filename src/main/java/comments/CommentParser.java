package comments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the comments that mobile/discussionBoard.php answers with: one comment object, or the
 * "comments" list of a page.
 */
public class CommentParser {

    public static Comment parse(JSONObject json) {
        return Comment.fromJson(json);
    }

    /** The page's comments, or null when the answer holds no list. */
    public static ArrayList<Comment> parseList(String json) {
        try {
            JSONArray list = new JSONObject(json).getJSONArray("comments");
            ArrayList<Comment> comments = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                comments.add(parse(list.getJSONObject(i)));
            }
            return comments;
        } catch (JSONException e) {
            return null;
        }
    }
}
