/*
 * Turns the JSON reply of the user-exams request into an ExamSummary, a FileEntry carrying exam,
 * user, attempt and score fields. parseSummary reads the "data" object and its optional "general"
 * child, copying each key only when it is present. Absent keys leave Java defaults: null strings,
 * zero counts and timestamps, and false for canGrantAttempts. The result is marked disabled, which
 * ExamApi observers read as a finished load. The rest of the class is plain getters and setters.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class ExamSummary extends FileEntry {
    private String photo;
    private String examName;
    private String userPhoto;
    private String userName;
    private String surname;
    private String totalExamHours;
    private String noAttemptsStatus;
    private boolean canGrantAttempts;
    private int attempts;
    private long lastAttemptTimestamp;
    private long bestAttemptTimestamp;
    private String score;
    private String points;
    private String status;
    private String statusText;

    /**
     * Returns null for null input and for any exception. A reply without a "data" object, or whose
     * "general" is not an object, yields null rather than a partly filled summary.
     */
    public static ExamSummary parseSummary(JSONObject object) {
        if (object == null) return null;
        ExamSummary examSummary = new ExamSummary();
        // Disabled marks a parsed result, as opposed to the enabled placeholder that ExamApi posts
        // on start.
        examSummary.setEnabled(false);
        try {
            JSONObject data = object.getJSONObject("data");
            if (data.has("photo"))
                examSummary.setPhoto(data.optString("photo"));
            // data.name goes to examName, leaving the inherited name free. ExamApi uses the inherited
            // name for its error text.
            if (data.has("name"))
                examSummary.setExamName(data.optString("name"));
            if (data.has("user_photo"))
                examSummary.setUserPhoto(data.optString("user_photo"));
            if (data.has("user_name"))
                examSummary.setUserName(data.optString("user_name"));
            if (data.has("surname"))
                examSummary.setSurname(data.optString("surname"));
            if (data.has("total_exam_hours"))
                examSummary.setTotalExamHours(data.optString("total_exam_hours"));
            if (data.has("noAttemptsStatus")) {
                examSummary.setNoAttemptsStatus(data.optString("noAttemptsStatus"));
            }
            if (data.has("attempts")) {
                // optInt coerces numeric strings and falls back to 0 otherwise: "attempts":"3"
                // gives 3, while "attempts":"many" gives 0.
                examSummary.setAttempts(data.optInt("attempts"));
            }
            if (data.has("canGrantAttempts")) {
                examSummary.setCanGrantAttempts(data.optBoolean("canGrantAttempts"));
            }
            if (data.has("bestAttemptTimestamp")) {
                // Timestamps are kept as raw longs with no unit conversion, and optLong gives 0
                // for non-numeric values.
                examSummary.setBestAttemptTimestamp(data.optLong("bestAttemptTimestamp"));
            }
            if (data.has("lastAttemptTimestamp")) {
                examSummary.setLastAttemptTimestamp(data.optLong("lastAttemptTimestamp"));
            }
            if (data.has("general")) {
                // getJSONObject throws when "general" is not an object. Control then goes to the
                // catch, and all fields read so far are discarded.
                JSONObject general = data.getJSONObject("general");
                if (general.has("score")) {
                    // Score, points and status stay strings exactly as sent; no number parsing is
                    // done.
                    examSummary.setScore(general.optString("score"));
                }
                if (general.has("points")) {
                    examSummary.setPoints(general.optString("points"));
                }
                if (general.has("status")) {
                    examSummary.setStatus(general.optString("status"));
                }
                if (general.has("statusText")) {
                    examSummary.setStatusText(general.optString("statusText"));
                }
            }


            return examSummary;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public void setBestAttemptTimestamp(long bestAttemptTimestamp) {
        this.bestAttemptTimestamp = bestAttemptTimestamp;
    }

    public void setCanGrantAttempts(boolean canGrantAttempts) {
        this.canGrantAttempts = canGrantAttempts;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTotalExamHours(String totalExamHours) {
        this.totalExamHours = totalExamHours;
    }

    public void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public boolean isCanGrantAttempts() {
        return canGrantAttempts;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public long getBestAttemptTimestamp() {
        return bestAttemptTimestamp;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTotalExamHours() {
        return totalExamHours;
    }

    public long getLastAttemptTimestamp() {
        return lastAttemptTimestamp;
    }

    public String getExamName() {
        return examName;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPoints() {
        return points;
    }

    public String getScore() {
        return score;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSurname() {
        return surname;
    }
}
