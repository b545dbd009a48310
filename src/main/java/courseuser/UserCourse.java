/*
 * Holds an admin's view of one user's course enrollment: fromJson builds it from a JSON object and
 * getters read it back. Callers can change the due date, completion date, completion time,
 * external id and message on the instance through setters. fromJson fills every field except
 * enabled from the key of the same name, so a missing key gives false, 0 or an empty string. The
 * one exception is completionTime, which falls back to "0:00:00".
 */
package courseuser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One user's enrollment in a course as an admin manages it: what the admin may do, the due and
 * completion dates (seconds, 0 for none), the completion time ("h:mm:ss"), external id and
 * internal message. Enabled while a request for it runs.
 */
public class UserCourse implements Serializable {

    private boolean enabled;
    private boolean completed;
    private boolean canMarkCompleted;
    private boolean canRetake;
    private boolean canEditCompletion;
    private boolean canChangeDueDate;
    private boolean canUnlock;
    private boolean locked;
    private boolean hasLock;
    private boolean lockOverridden;
    private boolean go1Course;
    private boolean completionTimeEditable;
    private boolean messageEditable;
    /**
     * Seconds, with 0 meaning no due date; optLong gives 0 for a missing key, so an absent date
     * and an explicit 0 cannot be told apart.
     */
    private long dueDate;
    private long completionDate;
    /**
     * Text in h:mm:ss form; it is "0:00:00" when the JSON has no completionTime key, so a parsed
     * course shows a zero time instead of an empty one.
     */
    private String completionTime;
    private String externalId;
    private String message;

    public static UserCourse fromJson(JSONObject json) {
        UserCourse course = new UserCourse();
        // optBoolean gives false for a missing key, so a reply that omits a permission or state
        // flag leaves it denied or off.
        course.completed = json.optBoolean("completed");
        course.canMarkCompleted = json.optBoolean("canMarkCompleted");
        course.canRetake = json.optBoolean("canRetake");
        course.canEditCompletion = json.optBoolean("canEditCompletion");
        course.canChangeDueDate = json.optBoolean("canChangeDueDate");
        course.canUnlock = json.optBoolean("canUnlock");
        course.locked = json.optBoolean("locked");
        course.hasLock = json.optBoolean("hasLock");
        course.lockOverridden = json.optBoolean("lockOverridden");
        course.go1Course = json.optBoolean("go1Course");
        course.completionTimeEditable = json.optBoolean("completionTimeEditable");
        course.messageEditable = json.optBoolean("messageEditable");
        course.dueDate = json.optLong("dueDate");
        course.completionDate = json.optLong("completionDate");
        course.completionTime = json.optString("completionTime", "0:00:00");
        // optString without a default gives an empty string for a missing key, and the same holds
        // for message below.
        course.externalId = json.optString("externalId");
        course.message = json.optString("message");
        return course;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean canMarkCompleted() {
        return canMarkCompleted;
    }

    public boolean canRetake() {
        return canRetake;
    }

    public boolean canEditCompletion() {
        return canEditCompletion;
    }

    public boolean canChangeDueDate() {
        return canChangeDueDate;
    }

    public boolean canUnlock() {
        return canUnlock;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean hasLock() {
        return hasLock;
    }

    public boolean isLockOverridden() {
        return lockOverridden;
    }

    public boolean isGo1Course() {
        return go1Course;
    }

    public boolean isCompletionTimeEditable() {
        return completionTimeEditable;
    }

    public boolean isMessageEditable() {
        return messageEditable;
    }

    public long getDueDate() {
        return dueDate;
    }

    /**
     * Takes seconds like the parsed value; passing 0 clears the date under the class's
     * 0-means-none rule.
     */
    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public long getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(long completionDate) {
        this.completionDate = completionDate;
    }

    /** The completion date in seconds as text, "" when there is none. */
    public String getCompletionDateText() {
        // For example, 0 gives "" and 1500 gives "1500"; the seconds are not formatted as a date
        // here.
        return completionDate == 0 ? "" : String.valueOf(completionDate);
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
