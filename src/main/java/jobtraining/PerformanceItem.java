package jobtraining;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One past completion of a task: its title, when trainer and learner signed it off (0 when not),
 * score and performance (null when none), and the uploaded and revised files.
 */
public class PerformanceItem implements Serializable {

    private String title;
    private long trainerSignedDate;
    private long learnerSignedDate;
    private String score;
    private String performance;
    private FileInfo uploadedFile;
    private FileInfo revisedFile;

    public static PerformanceItem fromJson(JSONObject json) {
        PerformanceItem item = new PerformanceItem();
        item.title = json.optString("title");
        item.trainerSignedDate = json.optLong("trainerSignedDate");
        item.learnerSignedDate = json.optLong("learnerSignedDate");
        item.score = json.isNull("score") ? null : json.optString("score");
        item.performance = json.isNull("performance") ? null : json.optString("performance");
        item.uploadedFile = FileInfo.fromJson(json.optJSONObject("uploadedFile"));
        item.revisedFile = FileInfo.fromJson(json.optJSONObject("revisedFile"));
        return item;
    }

    public String getTitle() {
        return title;
    }

    public long getTrainerSignedDate() {
        return trainerSignedDate;
    }

    public long getLearnerSignedDate() {
        return learnerSignedDate;
    }

    public String getScore() {
        return score;
    }

    public String getPerformance() {
        return performance;
    }

    public FileInfo getUploadedFile() {
        return uploadedFile;
    }

    public FileInfo getRevisedFile() {
        return revisedFile;
    }

    /** A file's url ("" when none) and size in bytes, as text ("0" when no file). */
    public static class FileInfo implements Serializable {
        private String url;
        private String size;

        static FileInfo fromJson(JSONObject json) {
            FileInfo file = new FileInfo();
            file.url = json == null ? "" : json.optString("url");
            file.size = json == null ? "0" : json.optString("size", "0");
            return file;
        }

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }
}
