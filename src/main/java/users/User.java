/*
 * Holds one academy member as a serializable bean that callers fill through setters. Only id,
 * name, hsUserIds, the me flag and the photo can be read back, the photo through getAvatarUrl. The
 * hsUserIds list is created once and handed out live, so callers add to it in place; no setter
 * replaces it.
 */
package users;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member of the academy as member lists give them: who they are, their roles and their totals.
 */
public class User implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String hsUserId;
    /**
     * Final and never replaced, so every caller of getHsUserIds works on this same list.
     */
    private final List<Integer> hsUserIds = new ArrayList<>();
    private String profileUrl;
    private String photo;
    private boolean me;
    private boolean superadmin;
    private String name;
    private String surname;
    private String username;
    private String email;
    private String role;
    private boolean admin;
    private boolean trainingManager;
    private boolean contentManager;
    private boolean professionalInstructor;
    private boolean hourlyWorker;
    private int totalHours;
    /**
     * The course, exam and completion totals are kept as strings, unlike totalHours and
     * completionRate, and the setters store them as given without parsing.
     */
    private String totalCourses;
    private String totalExams;
    private int completionRate;
    private String totalCompletions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHsUserId(String hsUserId) {
        this.hsUserId = hsUserId;
    }

    /**
     * Returns the live list, not a copy; additions made by the caller are seen by every later
     * reader.
     */
    public List<Integer> getHsUserIds() {
        return hsUserIds;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setSuperadmin(boolean superadmin) {
        this.superadmin = superadmin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setTrainingManager(boolean trainingManager) {
        this.trainingManager = trainingManager;
    }

    public void setContentManager(boolean contentManager) {
        this.contentManager = contentManager;
    }

    public void setProfessionalInstructor(boolean professionalInstructor) {
        this.professionalInstructor = professionalInstructor;
    }

    public void setHourlyWorker(boolean hourlyWorker) {
        this.hourlyWorker = hourlyWorker;
    }

    public void setTotalHours(int totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalCourses(String totalCourses) {
        this.totalCourses = totalCourses;
    }

    public void setTotalExams(String totalExams) {
        this.totalExams = totalExams;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public void setTotalCompletions(String totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public String getName() {
        return name;
    }

    /** Whether this member is the signed-in user. */
    public boolean isMe() {
        // Returns only what setMe stored; nothing here compares the member with the session's user
        // id.
        return me;
    }

    /** The member's photo. */
    public String getAvatarUrl() {
        // Reads the value stored by setPhoto; there is no separate photo getter.
        return photo;
    }
}
