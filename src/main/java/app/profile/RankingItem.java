/*
 * Builds a ranking row from JSON with opt getters, so a missing key becomes 0 or an empty string
 * instead of throwing. RankingSection creates one row per element of its items array.
 */
package app.profile;

import org.json.JSONObject;

/** One row of a ranking: the ranked name, its rank, points, level and the points' detail. */
public class RankingItem {
    private String name;
    private int rank;
    private long points;
    private int level;
    private String detail;

    /**
     * Package-private, so only code in app.profile can create rows.
     */
    static RankingItem fromJson(JSONObject json) {
        RankingItem item = new RankingItem();
        item.name = json.optString("name");
        item.rank = json.optInt("rank");
        item.points = json.optLong("points");
        item.level = json.optInt("level");
        item.detail = json.optString("detail");
        return item;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public long getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }

    public String getDetail() {
        return detail;
    }
}
