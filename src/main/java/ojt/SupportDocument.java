package ojt;

import org.json.JSONObject;

/**
 * A file uploaded for a task (home assignment, revised assignment, evaluation or support
 * document): the ids it belongs to, its stored name (filename), the name the user gave it
 * (original), size, url, upload time and the screen action it was uploaded for.
 */
public class SupportDocument {

    private long acadId;
    private int jid;
    private long userId;
    private int tid;
    private String filename;
    private String original;
    private int size;
    private String url;
    private long uploadedAt;
    private String action;

    /**
     * Reads the first entry of "src" in the answer to savefiles.php (filename, url, size); the
     * original name and the ids are the caller's. Null when the answer has none.
     */
    public static SupportDocument fromJson(String json, String originalName, long acadId, long userId, int jid, int tid) {
        try {
            JSONObject src = new JSONObject(json).getJSONArray("src").getJSONObject(0);
            SupportDocument document = new SupportDocument();
            document.filename = src.getString("filename");
            document.url = src.optString("url");
            document.size = src.optInt("size");
            document.original = originalName;
            document.acadId = acadId;
            document.userId = userId;
            document.jid = jid;
            document.tid = tid;
            return document;
        } catch (Exception e) {
            return null;
        }
    }

    public long getAcadId() {
        return acadId;
    }

    public int getJid() {
        return jid;
    }

    public long getUserId() {
        return userId;
    }

    public int getTid() {
        return tid;
    }

    public String getFilename() {
        return filename;
    }

    public String getOriginal() {
        return original;
    }

    /** The name the user sees: the original one. */
    public String getFileName() {
        return original;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public long getUploadedAt() {
        return uploadedAt;
    }

    /** The upload time that the server gave when the file was saved. */
    public void setTimestamp(long timestamp) {
        this.uploadedAt = timestamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "SupportDocument " + original + " (" + filename + ") task " + tid;
    }
}
