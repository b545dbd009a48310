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
        if (json == null) {
            return null;
        }
        AcademyInfo info = new AcademyInfo();
        info.access = json.optBoolean("hasAccess");
        info.dashboards = json.optBoolean("canAccessDashboards");
        return info;
    }

    public boolean hasAccess() {
        return access;
    }

    public boolean canAccessDashboards() {
        return dashboards;
    }
}
