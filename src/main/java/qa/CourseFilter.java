package qa;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import mg.AcademySession;

/**
 * The academy the user works in: its id, name, colour, the labels it gives to the app's terms and
 * its session (help topics and forms).
 */
public class CourseFilter implements java.io.Serializable {

    private int id = -1;
    private boolean hasAllEvents;
    private boolean hasMyEvents;
    private String logoUrl;
    private String name;
    private Map<String, String> labels = new HashMap<>();
    private String labelsPattern;
    private boolean needsRefresh;
    private boolean categoryOptional;
    private AcademySession session;
    private String mainColor;
    private boolean themed;
    private boolean myTopicsEnabled;
    private boolean canViewProfiles;
    private filters.CourseFilter courseFilter = new filters.CourseFilter();
    private boolean libraryEnabled;
    private boolean isDefault;
    private boolean hideExtraInfo;

    /**
     * Reads id, name, main colour, the my-topics flag, labels (term to label) and the session (help
     * topics and forms); the labels pattern matches any of the terms.
     */
    public static CourseFilter fromJson(JSONObject json) {
        CourseFilter academy = new CourseFilter();
        academy.id = json.optInt("id", -1);
        academy.hasAllEvents = json.optBoolean("hasAllEvents");
        academy.hasMyEvents = json.optBoolean("hasMyEvents");
        academy.logoUrl = json.optString("logoUrl");
        academy.name = json.optString("name");
        academy.categoryOptional = json.optBoolean("categoryOptional");
        academy.session = AcademySession.fromJson(json.optJSONObject("session"));
        academy.mainColor = json.optString("mainColor", "#1F5FAF");
        academy.themed = json.optBoolean("isThemed");
        academy.myTopicsEnabled = json.optBoolean("myTopicsEnabled");
        academy.canViewProfiles = json.optBoolean("canViewProfiles");
        academy.libraryEnabled = json.optBoolean("libraryEnabled");
        academy.isDefault = json.optBoolean("isDefault");
        academy.hideExtraInfo = json.optBoolean("hideExtraInfo");
        academy.standalone = json.optBoolean("isStandalone");
        academy.createContent = json.optBoolean("canCreateContent");
        academy.startingPage = json.optBoolean("hasStartingPage");
        academy.hideScores = json.optBoolean("hideScores");
        academy.admin = json.optBoolean("isAdmin");
        academy.postApprovalRequired = json.optBoolean("postApprovalRequired");
        academy.compliance = json.optBoolean("hasCompliance");
        academy.complianceRateEnabled = json.optBoolean("complianceRateEnabled");
        academy.coaching = json.optJSONObject("coaching") == null ? new JSONObject() : json.optJSONObject("coaching");
        academy.readScreens(json);
        JSONObject jLabels = json.optJSONObject("labels");
        if (jLabels != null && jLabels.length() > 0) {
            StringBuilder pattern = new StringBuilder();
            for (Iterator<String> keys = jLabels.keys(); keys.hasNext(); ) {
                String term = keys.next();
                academy.labels.put(term, jLabels.optString(term));
                pattern.append(pattern.length() == 0 ? "" : "|").append(Pattern.quote(term));
            }
            academy.labelsPattern = pattern.toString();
        }
        return academy;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The academy's colour, "#RRGGBB". */
    public String getMainColor() {
        return mainColor;
    }

    /** Whether people keep coaching topics of their own besides the academy's. */
    public boolean isMyTopicsEnabled() {
        return myTopicsEnabled;
    }

    public AcademySession getSession() {
        return session;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /** Whether content can be saved to the library without a category. */
    public boolean isCategoryOptional() {
        return categoryOptional;
    }

    public boolean hasLabels() {
        return !labels.isEmpty();
    }

    public Map getLabels() {
        return labels;
    }

    public String getLabelsPattern() {
        return labelsPattern;
    }

    public void setLabelsPattern(String labelsPattern) {
        this.labelsPattern = labelsPattern;
    }

    public boolean isThemed() {
        return themed;
    }

    public boolean canViewProfiles() {
        return canViewProfiles;
    }

    /** The sort and filter state lists of this academy start from. */
    public filters.CourseFilter getCourseFilter() {
        return courseFilter;
    }

    /** Whether the academy has a content library that content can be shared into. */
    public boolean isLibraryEnabled() {
        return libraryEnabled;
    }

    /** The default entry stands for no particular academy (sent as academy 0). */
    public boolean isDefault() {
        return isDefault;
    }

    /** Whether library cards hide their creator and rating sections. */
    public boolean isHideExtraInfo() {
        return hideExtraInfo;
    }
    //region ----------------- COACHING ---------------------

    /** The academy's coaching settings ("coaching": enabled, disabled, signoffDisabled, suspended, active). */
    private transient JSONObject coaching = new JSONObject();
    private boolean admin;

    /** Whether the user coaches others (else they take part as a learner only). */
    public boolean isCoachingEnabled() {
        return coaching.optBoolean("enabled");
    }

    public boolean isCoachingDisabled() {
        return coaching.optBoolean("disabled");
    }

    public boolean isSignoffDisabled() {
        return coaching.optBoolean("signoffDisabled");
    }

    public boolean isSuspended() {
        return coaching.optBoolean("suspended");
    }

    public boolean isActive() {
        return coaching.optBoolean("active", true);
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(coaching.toString());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            coaching = new JSONObject((String) in.readObject());
        } catch (org.json.JSONException e) {
            coaching = new JSONObject();
        }
    }

    /** Whether the user administers the academy. */
    public boolean isAdmin() {
        return admin;
    }

    /** The academy's colour as a colour int. */
    public int getThemeColor() {
        return android.graphics.Color.parseColor(mainColor);
    }

    //endregion
    /** Whether the calendar offers all of the academy's events. */
    public boolean hasAllEvents() {
        return hasAllEvents;
    }

    /** Whether the calendar offers the user's own events. */
    public boolean hasMyEvents() {
        return hasMyEvents;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    //region ----------------- EMAILS ---------------------

    /** Which of the home screens the academy offers the user. */
    private boolean coursesEnabled, trainingCoursesEnabled, curriculaEnabled, trainingCurriculaEnabled, groupsEnabled,
            homePageEnabled, feedsEnabled, leaderboardEnabled, myDashboardEnabled;

    private void readScreens(JSONObject json) {
        coursesEnabled = json.optBoolean("coursesEnabled");
        trainingCoursesEnabled = json.optBoolean("trainingCoursesEnabled");
        curriculaEnabled = json.optBoolean("curriculaEnabled");
        trainingCurriculaEnabled = json.optBoolean("trainingCurriculaEnabled");
        groupsEnabled = json.optBoolean("groupsEnabled");
        homePageEnabled = json.optBoolean("homePageEnabled");
        feedsEnabled = json.optBoolean("feedsEnabled");
        leaderboardEnabled = json.optBoolean("leaderboardEnabled");
        myDashboardEnabled = json.optBoolean("myDashboardEnabled");
    }

    public boolean isCoursesEnabled() {
        return coursesEnabled;
    }

    public boolean isTrainingCoursesEnabled() {
        return trainingCoursesEnabled;
    }

    public boolean isCurriculaEnabled() {
        return curriculaEnabled;
    }

    public boolean isTrainingCurriculaEnabled() {
        return trainingCurriculaEnabled;
    }

    public boolean isGroupsEnabled() {
        return groupsEnabled;
    }

    public boolean isHomePageEnabled() {
        return homePageEnabled;
    }

    public boolean isFeedsEnabled() {
        return feedsEnabled;
    }

    public boolean isLeaderboardEnabled() {
        return leaderboardEnabled;
    }

    public boolean isMyDashboardEnabled() {
        return myDashboardEnabled;
    }

    //endregion

    //region ----------------- INBOX ---------------------

    private int unreadCount;

    /** The academy's number of unread inbox messages. */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    //endregion

    //region ----------------- LIBRARY LIST ---------------------

    private boolean standalone;
    private boolean createContent;
    private boolean startingPage;

    public boolean isStandalone() {
        return standalone;
    }

    public boolean canCreateContent() {
        return createContent;
    }

    public boolean hasStartingPage() {
        return startingPage;
    }

    //endregion

    //region ----------------- PROFILE ---------------------

    private boolean hideScores;

    /** Whether the academy hides the profile's scores. */
    public boolean shouldHideScores() {
        return hideScores;
    }

    //endregion

    //region ----------------- WALL, ADMIN MENU, TEAM CARD ---------------------

    private boolean postApprovalRequired;

    /** Whether the academy's wall posts wait for review before they show. */
    public boolean isPostApprovalRequired() {
        return postApprovalRequired;
    }

    private boolean compliance;

    /** Whether the academy tracks compliance (its dashboard is offered). */
    public boolean hasCompliance() {
        return compliance;
    }

    private boolean complianceRateEnabled;

    /** Whether team cards show the compliance rate. */
    public boolean isComplianceRateEnabled() {
        return complianceRateEnabled;
    }

    //endregion
}
