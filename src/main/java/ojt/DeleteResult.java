package ojt;

import org.json.JSONObject;

/**
 * The answer to a delete: which row it was for. Null when the server gave no JSON answer.
 */
public class DeleteResult {

    private int rowId;

    public static DeleteResult fromJson(String json, int rowId) {
        if (json == null) {
            return null;
        }
        try {
            new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
        DeleteResult result = new DeleteResult();
        result.rowId = rowId;
        return result;
    }
}
