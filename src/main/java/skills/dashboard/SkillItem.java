package skills.dashboard;

import org.json.JSONObject;

/**
 * One row of the performance report: a skill (or job) with the user's score, the weighted score
 * of the combined tab, the assessment date in seconds (0 for none) and whether it may be assessed.
 */
public class SkillItem {

    private long id;
    private String name;
    private String score;
    private String weightedScore;
    private long date;
    private boolean assessable;

    /** Missing texts read as "", a missing date as 0. */
    public static SkillItem parse(JSONObject json) {
        SkillItem item = new SkillItem();
        item.id = json.optLong("id");
        item.name = json.optString("name");
        item.score = json.optString("score");
        item.weightedScore = json.optString("weightedScore");
        item.date = json.optLong("date");
        item.assessable = json.optBoolean("assessable");
        return item;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getWeightedScore() {
        return weightedScore;
    }

    public long getDate() {
        return date;
    }

    public boolean isAssessable() {
        return assessable;
    }
}
