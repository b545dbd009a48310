package uploads;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

/**
 * The server's record of a wall attachment: the first entry of the "src" list that
 * common/upload/savefiles.php or saveimages.php answers with, under the id of the upload it
 * replaces in the list.
 */
public class UploadResponse {

    private long id;
    private String fileName;
    private String size = "0";
    private String filePath;
    private String originalName;
    private String thumbUrl;

    /** An answer that cannot be read gives a record with the id only. */
    public static UploadResponse parse(String response, int id) {
        UploadResponse result = new UploadResponse();
        result.id = id;
        try {
            JSONObject file = new JSONObject(response).getJSONArray("src").getJSONObject(0);
            result.fileName = file.optString("filename", null);
            result.size = file.optString("size", "0");
            result.filePath = file.optString("filepath", null);
            result.originalName = file.optString("original", null);
            result.thumbUrl = file.optString("thumb", null);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
