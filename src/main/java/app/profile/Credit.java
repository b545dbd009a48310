/*
 * Holds one credit entry, an activity with its credits, role and a hide-points flag, parsed from
 * JSON by fromJson.
 */
package app.profile;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Credit implements Serializable {

    private String activity;
    private String credits;
    /**
     * fromJson sets this from optBoolean with a false default. If parsing fails before that step
     * it stays null, and unboxing getHidePoints() would then throw NullPointerException.
     */
    private Boolean hidePoints;

    private String role;

    public static Credit fromJson(JSONObject json) {
        Credit credit = new Credit();
        try {
            credit.setActivity(json.optString("activity", ""));
            // Credits are kept as text with "-" as the default, so a missing value shows a dash
            // rather than a number.
            credit.setCredits(json.optString("credits", "-"));
            credit.setHidePoints(json.optBoolean("hidePoints", false));
            credit.setRole(json.optString("role", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return credit;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public Boolean getHidePoints() {
        return hidePoints;
    }

    public void setHidePoints(Boolean hidePoints) {
        this.hidePoints = hidePoints;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
