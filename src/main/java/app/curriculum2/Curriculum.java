/*
 * Holds one curriculum as read from a server JSON object and lets the rest of the app query its
 * title, dates, progress and flags. fromJson builds each instance: it reads each top-level key
 * with a default, fills progress, category, academy and instructor fields only when their nested
 * objects are present, and copies tags into a new list. Equality and hashing use only the id, so
 * two instances with the same id match in sets and lists whatever their other fields hold.
 */
package app.curriculum2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Curriculum implements Serializable {

    private long id;
    private String title;
    private String description;
    private String image;
    private long dueDate;
    private int totalCourses;
    private long enrollDate;
    private String multiSettings;
    private long creationDate;
    private boolean mandatory;
    private boolean enrolled;
    private boolean archived;
    private String totalTimeString;
    private double progress;
    private boolean isPublic;
    private boolean dueDatePassed;
    private boolean required;
    private String ribbon;
    private int categoryId;
    private String categoryName;
    private long academyId;
    private String academyName;
    private long instructorId;
    private String instructorName;
    private boolean hidden;
    private boolean pendingApproval;
    private ArrayList modules = new ArrayList<>();
    private ArrayList sections = new ArrayList();
    private List tags = new ArrayList<>();

    /**
     * Missing or wrongly typed keys fall back to the defaults given, so a sparse object still
     * yields an instance; fields whose nested object is absent, such as categoryName or
     * instructorName, stay null.
     */
    public static Curriculum fromJson(JSONObject jsonObject) {
        Curriculum curriculum = new Curriculum();
        curriculum.id = jsonObject.optInt("id", 0);
        curriculum.title = (jsonObject.optString("title", ""));
        curriculum.description = (jsonObject.optString("description", ""));
        curriculum.image = (jsonObject.optString("image", ""));
        curriculum.dueDate = (jsonObject.optLong("dueDate", 0));
        curriculum.totalCourses = (jsonObject.optInt("totalCourses", 0));
        curriculum.enrollDate = (jsonObject.optLong("enrollDate", 0));
        curriculum.multiSettings = (jsonObject.optString("multiSettings", ""));
        curriculum.creationDate = (jsonObject.optLong("creationDate", 0));
        curriculum.mandatory = (jsonObject.optBoolean("mandatory", false));
        curriculum.enrolled = (jsonObject.optBoolean("enrolled", false));
        curriculum.archived = (jsonObject.optBoolean("isArchived", false));
        curriculum.pendingApproval = (jsonObject.optBoolean("isPendingApproval", false));
        curriculum.setRibbon(jsonObject.optString("ribbon", ""));

        // totalTimeString and progress are set only when progressInfo exists; otherwise they stay
        // null and 0.0.
        JSONObject progressObj = jsonObject.optJSONObject("progressInfo");
        if (progressObj != null) {
            curriculum.totalTimeString = (progressObj.optString("totalTimeString", "0:00:00"));
            curriculum.progress=(progressObj.optDouble("progress", 0.00));
            // An admin completion value above 1 forces full progress: with progress 40 and
            // complete_by_admin 2, progress becomes 100, while complete_by_admin 1 leaves it at
            // 40. optDouble without a default gives NaN for a non-numeric value, and NaN is never
            // greater than 1, so such a value changes nothing.
            if (progressObj.has("complete_by_admin") && progressObj.optDouble("complete_by_admin")>1){
                curriculum.progress=(100);
            }
        }

        curriculum.isPublic = (jsonObject.optBoolean("public", false));
        curriculum.dueDatePassed = (jsonObject.optBoolean("dueDatePassed", false));
        curriculum.required = (jsonObject.optBoolean("required", false));

        JSONObject category = jsonObject.optJSONObject("category");
        if (category != null) {
            curriculum.categoryId = (category.optInt("id", 0));
            curriculum.categoryName = (category.optString("name", ""));
        }

        JSONObject academy = jsonObject.optJSONObject("academy");
        if (academy != null) {
            curriculum.academyId = (academy.optInt("id", 0));
            curriculum.academyName =(academy.optString("name", ""));
        }

        JSONObject instructor = jsonObject.optJSONObject("instructor");
        if (instructor != null) {
            curriculum.instructorId = (instructor.optLong("id", 0));
            curriculum.instructorName = (instructor.optString("name", ""));
        }

        // Tags are replaced only when "tags" holds a JSON array, with each element read through
        // optString; otherwise the field keeps the empty list from its initializer.
        if (jsonObject.has("tags")) {
            JSONArray tags = jsonObject.optJSONArray("tags");
            if (tags != null) {
                List tg = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    tg.add(tags.optString(i));
                }
                curriculum.setTags(tg);
            }
        }

        return curriculum;
    }

    public void setRibbon(String ribbon) {
        this.ribbon = ribbon;
    }



    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this
     * curriculum's tags.
     */
    public List getTags() {
        return tags;
    }



    public long getDueDate() {
        return dueDate;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public long getInstructorId() {
        return instructorId;
    }

    /**
     * The value as sent in progressInfo, or 100 after the admin completion override in fromJson;
     * no scaling happens here.
     */
    public double getProgress() {
        return progress;
    }

    public String getRibbon() {
        return ribbon;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isDueDatePassed() {
        return dueDatePassed;
    }

    public boolean isEnrolled() {
        return enrolled;
    }



    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public boolean isPublic() {
        return isPublic;
    }



    public boolean isRequired() {
        return required;
    }

    /**
     * Stores the given list reference directly, so later edits by the caller show through getTags.
     */
    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /**
     * Only the id is compared, and the classes must match exactly, so an instance of a subclass
     * never equals a plain Curriculum.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Curriculum that = (Curriculum) o;
        return id == that.id;
    }

    /**
     * Hashes just the id, matching equals.
     */
    @Override public int hashCode() {
        return Objects.hash(id);
    }
}
