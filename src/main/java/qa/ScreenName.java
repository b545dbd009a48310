package qa;

/**
 * The screens that the home screen can open first (its extra initialScreen is one's value).
 */
public enum ScreenName {
    COURSES("courses"),
    TRAINING_COURSES("training_courses"),
    CURRICULA("curricula"),
    GROUPS("groups"),
    HOME_PAGE("home_page"),
    FEEDS("feeds"),
    LEADERBOARD("leaderboard"),
    MY_DASHBOARD("my_dashboard"),
    ADMIN("admin"),
    COMPLIANCE_DASHBOARD("compliance_dashboard"),
    EMPLOYEES_DASHBOARD("employees_dashboard"),
    COACHING("coaching");

    public final String value;

    ScreenName(String value) {
        this.value = value;
    }
}
