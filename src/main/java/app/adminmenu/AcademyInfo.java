/*
 * Turns the reply about the user's administration menu into an object. hasAccess and
 * canAccessDashboards are copied into fields at parse time, while every other flag is read from
 * the kept JSON on each call. Those flags therefore follow any later change to that object.
 */
package app.adminmenu;

import org.json.JSONObject;

/**
 * The academy's administration menu for the user: whether they may reach it and its dashboards.
 */
public class AcademyInfo {

    private boolean access;
    private boolean dashboards;

    /** Reads hasAccess and canAccessDashboards; null when there is no reply. */
    public static AcademyInfo parse(JSONObject json) {
        // Callers must handle null: a missing reply gives no instance rather than one with every
        // flag false.
        if (json == null) {
            return null;
        }
        AcademyInfo info = new AcademyInfo();
        // optBoolean gives false for a missing key, or for a value that is neither a boolean nor
        // the text "true" or "false"; the same rule holds for each menu flag below.
        info.access = json.optBoolean("hasAccess");
        info.dashboards = json.optBoolean("canAccessDashboards");
        // The same object is kept, not a copy; the menu accessors below need it, and parse sets it
        // for every non-null reply.
        info.menu = json;
        return info;
    }

    public boolean hasAccess() {
        return access;
    }

    public boolean canAccessDashboards() {
        return dashboards;
    }

    //region ----------------- ADMIN MENU ---------------------

    /** The reply itself: each section and entry of the menu is a flag of the same name. */
    private JSONObject menu;

    public boolean isAdmin() {
        return menu.optBoolean("isAdmin");
    }

    public boolean hasSkills() {
        return menu.optBoolean("hasSkills");
    }

    public boolean hasReporting() {
        return menu.optBoolean("hasReporting");
    }

    public boolean hasCreditsDashboard() {
        return menu.optBoolean("hasCreditsDashboard");
    }

    public boolean hasOnboardingDashboard() {
        return menu.optBoolean("hasOnboardingDashboard");
    }

    public boolean hasPerformanceReviews() {
        return menu.optBoolean("hasPerformanceReviews");
    }

    public boolean hasCredits() {
        return menu.optBoolean("hasCredits");
    }

    public boolean hasGamification() {
        return menu.optBoolean("hasGamification");
    }

    public boolean canViewSkillsAndJobsAssessments() {
        return menu.optBoolean("canViewSkillsAndJobsAssessments");
    }

    public boolean canRequestAssessment() {
        return menu.optBoolean("canRequestAssessment");
    }

    public boolean canAssignSkills() {
        return menu.optBoolean("canAssignSkills");
    }

    public boolean canUnassignSkills() {
        return menu.optBoolean("canUnassignSkills");
    }

    public boolean canReviewByCycles() {
        return menu.optBoolean("canReviewByCycles");
    }

    public boolean canReviewByEmployees() {
        return menu.optBoolean("canReviewByEmployees");
    }

    public boolean canViewPendingRequests() {
        return menu.optBoolean("canViewPendingRequests");
    }

    public boolean canAwardBadges() {
        return menu.optBoolean("canAwardBadges");
    }

    //endregion
}
