/*
 * Parses the team statistics reply into a dashboard card: member count, total hours, completion
 * and compliance rate strings, an optional show-more title and URL, and the hours label. fromJson
 * returns null for a null string or for JSON that fails to parse. Otherwise it returns an object
 * whose fields keep their defaults for any missing section. RenveTiaFragment fills its views from
 * these getters, and hasComplianceRate is derived from the show-more URL.
 */
package app.renvetia;

import dashboard.DashboardCard;

import org.json.JSONObject;

public class TeamSummary extends DashboardCard {

    private String completionRate;
    private String complianceRate;
    private boolean complianceRateEnabled;
    private String totalHoursLabel;
    private String totalHours;
    private int teamMembers;
    private String showMoreTitle;
    private String showMoreUrl;
    private boolean hasComplianceRate;

    public static TeamSummary fromJson(final String json) {
        if (json == null)
            return null;

        final TeamSummary r = new TeamSummary();

        try {

            final JSONObject object = new JSONObject(json);

            // Only a "data" object fills the statistics. Without it the result still exists, with
            // null strings, 0 members and at most the hours label filled.
            if (object.has("data") && object.optJSONObject("data") != null) {
                final JSONObject stats = object.optJSONObject("data");
                r.setTotalHours(stats.optString("totalHours"));
                r.setTeamMembers(stats.optInt("teamMembers"));

                // org.json's optString turns a JSON null into the text "null", which is treated
                // here as absent. The rate then stays null and is shown blank, while values such
                // as "-" or "80%" are kept as given.
                if (stats.has("CompletionRate") && !stats.optString("CompletionRate").equals("null")) {
                    r.setCompletionRate(stats.optString("CompletionRate"));
                }

                r.setComplianceRateEnabled(stats.optBoolean("complianceRateEnabled", false));

                if (stats.has("complianceRate") && !stats.optString("complianceRate").equals("null")) {
                    r.setComplianceRate(stats.optString("complianceRate"));
                }

                // "showMore" sits at the top level of the reply, yet it is read only when "data"
                // is present.
                if (object.has("showMore") && object.optJSONObject("showMore") != null) {
                    r.setShowMoreTitle(object.optJSONObject("showMore").optString("title"));
                    r.setShowMoreUrl(object.optJSONObject("showMore").optString("url"));

                }

                // A non-empty show-more URL gives true. A missing showMore leaves the URL null,
                // and an empty URL gives false, so both yield false.
                r.setHasComplianceRate(r.getShowMoreUrl() != null && !r.getShowMoreUrl().equals(""));

            }

            // Read whether or not "data" exists. Without "labels", totalHoursLabel stays null.
            if (object.has("labels") && object.optJSONObject("labels") != null) {
                r.setTotalHoursLabel(object.optJSONObject("labels").optString("totalHours"));
            }


        } catch (Exception e) {
            // Any exception returns null without logging, unlike EventInfo.fromJson, which logs
            // before returning null.
            return null;
        }
        return r;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public void setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalHoursLabel(String totalHoursLabel) {
        this.totalHoursLabel = totalHoursLabel;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public String getComplianceRate() { return complianceRate; }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getTotalHoursLabel() {
        return totalHoursLabel;
    }

    public boolean getHasComplianceRate() {
        return hasComplianceRate;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public void setComplianceRate(String complianceRate) {
        this.complianceRate = complianceRate;
    }

    public void setComplianceRateEnabled(boolean complianceRateEnabled) {
        this.complianceRateEnabled = complianceRateEnabled;
    }

    public void setHasComplianceRate(boolean hasComplianceRate) {
        this.hasComplianceRate = hasComplianceRate;
    }
}
