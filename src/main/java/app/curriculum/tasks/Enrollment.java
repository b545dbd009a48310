/*
 * Parses the user-settings reply into typed fields. Unlike the FileEntry parsers that call
 * readStatus, it reads no status and requires a data object: getJSONObject throws when data is
 * absent, and the catch turns that into null. The optional comment block fills two fields, comment
 * and canEdit.
 */
package app.curriculum.tasks;

import org.json.JSONObject;

import java.util.Date;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A user's settings in a curriculum (getUserTpSettings): data holds the same keys that the save
 * actions send back (tpId, tpStatus, progress, complete_by_admin, completed_date "yyyy-MM-dd",
 * isArchived, isCompleted, isSelf, comment{text,canEdit}) and dueDate.
 */
public class Enrollment extends FileEntry {

    private long tpId;
    private int tpStatus;
    private int progress;
    private boolean completeByAdmin;
    private Date completedDate;
    private boolean archived;
    private boolean completed;
    private boolean self;
    /**
     * Starts as an empty string so that getComment is non-null even when the reply has no comment
     * block.
     */
    private String comment = "";
    private boolean canEdit;
    /**
     * Starts as an empty string so that getDueDate is non-null, and it stays empty when the reply
     * omits dueDate.
     */
    private String dueDate = "";

    /**
     * Returns null for null input or when any step throws.
     */
    public static Enrollment fromJson(JSONObject json) {
        if (json == null)
            return null;
        Enrollment enrollment = new Enrollment();
        try {
            // Throws when data is missing or not an object, so such a reply yields null rather
            // than an empty Enrollment.
            JSONObject data = json.getJSONObject("data");
            enrollment.tpId = data.optLong("tpId", 0);
            enrollment.tpStatus = data.optInt("tpStatus", 0);
            enrollment.progress = data.optInt("progress", 0);
            enrollment.completeByAdmin = data.optBoolean("complete_by_admin", false);
            // The date arrives as text, "yyyy-MM-dd" in the class comment, and is converted by
            // AppUtils.parseDate. If that call throws, the whole Enrollment becomes null.
            enrollment.completedDate = AppUtils.parseDate(data.optString("completed_date", ""));
            enrollment.archived = data.optBoolean("isArchived", false);
            enrollment.completed = data.optBoolean("isCompleted", false);
            enrollment.self = data.optBoolean("isSelf", false);
            JSONObject comment = data.optJSONObject("comment");
            // Without a comment object, comment stays "" and canEdit stays false, so an absent
            // block reads as an empty comment that cannot be edited.
            if (comment != null) {
                enrollment.comment = comment.optString("text", "");
                enrollment.canEdit = comment.optBoolean("canEdit", false);
            }
            // Kept as the raw string, unlike completed_date, so no date format is applied to it.
            enrollment.dueDate = data.optString("dueDate", "");
            return enrollment;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public long getTpId() {
        return tpId;
    }

    public int getTpStatus() {
        return tpStatus;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSelf() {
        return self;
    }

    public String getComment() {
        return comment;
    }

    /**
     * This is the comment block's canEdit flag, not a permission on the settings as a whole.
     */
    public boolean canEdit() {
        return canEdit;
    }

    public String getDueDate() {
        return dueDate;
    }
}
