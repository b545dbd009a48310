/*
 * Parses the curriculum details reply into one object. readStatus fills the status and message,
 * then the data object supplies progress, enrolment, counts, people and assets. Missing keys fall
 * back to 0, false or an empty string, while a missing data object stops early and leaves the data
 * fields unset. Any exception while parsing makes fromJson return null instead of a partly filled
 * object.
 */
package app.curriculum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A curriculum's details (get_details): the reply's status and message, and its data. The
 * progress keys sit in data.progressInfo, as in CurriculumProgress; the author and instructors are
 * id and name pairs; assets are id and title pairs.
 */
public class CurriculumDetails extends FileEntry {

    private double progress;
    private String totalTimeString;
    private boolean completedByAdmin;
    private long totalCompletions;
    private boolean enrolled;
    private boolean pendingApproval;
    private boolean canDropOut;
    private String dueDate;
    private boolean required;
    private boolean completed;
    /**
     * Starts as an empty entry and person always returns one, so the author is never null.
     */
    private FileEntry author = new FileEntry();
    /**
     * getInstructors returns this same list, so a caller that changes it changes this object.
     */
    private ArrayList<FileEntry> instructors = new ArrayList<>();
    private boolean hasCertificates;
    private int coursesCount;
    private int supplementalCount;
    private int eventsCount;
    private int pollsCount;
    private String category;
    private String description;
    private ArrayList<IdTitle> assets = new ArrayList<>();
    private String downloadUrl;

    /**
     * Returns null for null input or when any step throws.
     */
    public static CurriculumDetails fromJson(JSONObject json) {
        if (json == null)
            return null;
        CurriculumDetails details = new CurriculumDetails();
        try {
            details.readStatus(json);
            JSONObject data = json.optJSONObject("data");
            // Without data the object keeps only its status: string fields stay null rather than
            // empty, numbers are 0, flags false, the author is empty and both lists are empty.
            if (data == null)
                return details;
            JSONObject progressInfo = data.optJSONObject("progressInfo");
            // Without progressInfo the progress values keep their field defaults, so
            // totalTimeString is null rather than empty.
            if (progressInfo != null) {
                details.progress = progressInfo.optDouble("progress", 0);
                details.totalTimeString = progressInfo.optString("totalTimeString", "");
                details.completedByAdmin = progressInfo.optBoolean("completedByAdmin", false);
                details.totalCompletions = progressInfo.optLong("totalCompletions", 0);
            }
            details.enrolled = data.optBoolean("enrolled", false);
            // The reply's key is isPendingApproval, not pendingApproval.
            details.pendingApproval = data.optBoolean("isPendingApproval", false);
            details.canDropOut = data.optBoolean("canDropOut", false);
            details.dueDate = data.optString("dueDate", "");
            details.required = data.optBoolean("required", false);
            details.completed = data.optBoolean("completed", false);
            details.author = person(data.optJSONObject("author"));
            JSONArray instructors = data.optJSONArray("instructors");
            // The null check sits in the loop condition, so a missing array adds nothing; an
            // element that is not an object throws JSONException and the whole result becomes
            // null.
            for (int i = 0; instructors != null && i < instructors.length(); i++) {
                details.instructors.add(person(instructors.getJSONObject(i)));
            }
            details.hasCertificates = data.optBoolean("hasCertificates", false);
            details.coursesCount = data.optInt("coursesCount", 0);
            details.supplementalCount = data.optInt("supplementalCount", 0);
            details.eventsCount = data.optInt("eventsCount", 0);
            details.pollsCount = data.optInt("pollsCount", 0);
            details.category = data.optString("category", "");
            details.description = data.optString("description", "");
            JSONArray assets = data.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                // Same rule as for instructors, with IdTitle.fromJson reading each object.
                details.assets.add(IdTitle.fromJson(assets.getJSONObject(i)));
            }
            details.downloadUrl = data.optString("downloadUrl", "");
            return details;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** An id and name pair; an empty one for a missing object. */
    private static FileEntry person(JSONObject json) {
        FileEntry person = new FileEntry();
        if (json != null) {
            // optInt also reads a numeric string, so {"id":"7"} and {"id":7} both give id 7; with
            // no name key the name is "".
            person.setId(json.optInt("id", 0));
            person.setName(json.optString("name", ""));
        }
        return person;
    }

    public double getProgress() {
        return progress;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isCompletedByAdmin() {
        return completedByAdmin;
    }

    public long getTotalCompletions() {
        return totalCompletions;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public boolean canDropOut() {
        return canDropOut;
    }

    public String getDueDate() {
        return dueDate;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isCompleted() {
        return completed;
    }

    public FileEntry getAuthor() {
        return author;
    }

    public ArrayList<FileEntry> getInstructors() {
        return instructors;
    }

    public boolean hasCertificates() {
        return hasCertificates;
    }

    public int getCoursesCount() {
        return coursesCount;
    }

    public int getSupplementalCount() {
        return supplementalCount;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getPollsCount() {
        return pollsCount;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<IdTitle> getAssets() {
        return assets;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
