package app.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the profile's scores screen shows, from init_profile: the total score, the ranking
 * sections, the game badges with the latest game level, and the knowledge sections. A loading
 * marker while the request runs; status 200 once parsed, -1000 when the request failed.
 */
public class ProfileData {
    private boolean loading;
    private int statusCode;
    private String scoreText;
    private ArrayList<RankingSection> rankings;
    private ArrayList<Badge> gameBadges;
    private Badge badge;
    private ArrayList<StatSection> knowledgeItems;

    static ProfileData loading() {
        ProfileData data = new ProfileData();
        data.loading = true;
        return data;
    }

    static ProfileData failed() {
        ProfileData data = new ProfileData();
        data.statusCode = -1000;
        return data;
    }

    /** A section that the answer leaves out stays null, and its has-check is false. */
    public static ProfileData parse(JSONObject json) {
        ProfileData data = new ProfileData();
        data.statusCode = 200;
        data.scoreText = json.has("score") ? json.optString("score") : null;
        JSONArray array = json.optJSONArray("rankings");
        if (array != null) {
            data.rankings = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                data.rankings.add(RankingSection.fromJson(array.optJSONObject(i)));
            }
        }
        array = json.optJSONArray("gameBadges");
        if (array != null) {
            data.gameBadges = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                data.gameBadges.add(Badge.fromJson(array.optJSONObject(i)));
            }
        }
        if (json.optJSONObject("gameLevel") != null) {
            data.badge = Badge.fromJson(json.optJSONObject("gameLevel"));
        }
        array = json.optJSONArray("knowledge");
        if (array != null) {
            data.knowledgeItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                data.knowledgeItems.add(StatSection.fromJson(array.optJSONObject(i)));
            }
        }
        return data;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasScore() {
        return scoreText != null;
    }

    public String getScoreText() {
        return scoreText;
    }

    public boolean hasRanking() {
        return rankings != null;
    }

    public ArrayList<RankingSection> getRankings() {
        return rankings;
    }

    public boolean hasGameBadges() {
        return gameBadges != null;
    }

    public ArrayList<Badge> getGameBadges() {
        return gameBadges;
    }

    /** The latest game level reached, or null. */
    public Badge getBadge() {
        return badge;
    }

    public boolean hasKnowledge() {
        return knowledgeItems != null;
    }

    public ArrayList<StatSection> getKnowledgeItems() {
        return knowledgeItems;
    }
}
