/*
 * Holds a badge name with its point total, parsed from JSON by fromJson with defaults for missing
 * keys.
 */
package app.profile;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgePoints implements Serializable {

    private String badge;
    private long points;

    public static BadgePoints fromJson(JSONObject json) {
        BadgePoints credit = new BadgePoints();
        // Missing keys give an empty badge and 0 points. Any exception is logged, and the partly
        // filled object is still returned rather than null.
        try {
            credit.setBadge(json.optString("badge", ""));
            credit.setPoints(json.optLong("points", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return credit;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
