package assignmentdata;

import org.json.JSONObject;

/**
 * An attachment the server saved: the upload's id, its name, and the size, URL and thumbnail of
 * the first entry of "src" that common/upload/savefiles.php answers with.
 */
public class AssignmentProgress {

    private long id;
    private String fileName;
    private String fileSize;
    private String fileUrl;
    private String thumbnailUrl;

    /** Null when the answer holds no saved file. */
    static AssignmentProgress fromJson(String json, int id, String fileName, Double size) {
        try {
            JSONObject src = new JSONObject(json).getJSONArray("src").getJSONObject(0);
            AssignmentProgress progress = new AssignmentProgress();
            progress.id = id;
            progress.fileName = fileName;
            progress.fileSize = String.valueOf(src.optDouble("size", size == null ? 0 : size));
            progress.fileUrl = src.optString("url", null);
            progress.thumbnailUrl = src.optString("thumbnail", null);
            return progress;
        } catch (Exception e) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
