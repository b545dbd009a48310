package tickets;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

/**
 * The server's record of a file attached to a ticket: the first entry of the "src" list that
 * common/upload/savefiles.php answers with.
 */
public class AttachmentUploadResult {

    private long id;
    private String fileKey;
    private String url;

    /** The record's id defaults to the given one; an answer that cannot be read gives an empty record. */
    public static AttachmentUploadResult parse(String response, int id) {
        AttachmentUploadResult result = new AttachmentUploadResult();
        result.id = id;
        try {
            JSONObject file = new JSONObject(response).getJSONArray("src").getJSONObject(0);
            result.id = file.optLong("id", id);
            result.fileKey = file.optString("filename", null);
            result.url = file.optString("url", null);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getUrl() {
        return url;
    }
}
