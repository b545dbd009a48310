/*
 * Reads the performance report's data object into lists and settings that the getters hand out
 * unchanged. parse builds skill rows through SkillItem.parse, job entries inline and the custom
 * level labels, while plain values fall back through optString and optInt: a missing filterType
 * reads as "" and a missing maxStars as 0. A list element that is not an object aborts the parse
 * with a JSONException thrown to the caller.
 */
package skills.dashboard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The performance report's data: its rows (skills and current jobs), the grouping and tab it was
 * made for, and the rating settings that the assessment screen gets.
 */
public class PerformanceReport {

    private ArrayList<SkillItem> skills;
    private ArrayList<JobEntry> currentJobs;
    private String filterType;
    private String filterTab;
    private int ratingType;
    private int maxStars;
    private ArrayList<String> customLevelValues;

    /** Missing lists read as empty. */
    public static PerformanceReport parse(JSONObject data) throws JSONException {
        PerformanceReport report = new PerformanceReport();
        report.skills = items(data.optJSONArray("skills"));
        report.currentJobs = new ArrayList<>();
        JSONArray jobs = data.optJSONArray("currentJobs");
        // The null check in the loop condition turns a missing array into an empty list rather
        // than null.
        for (int i = 0; jobs != null && i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            report.currentJobs.add(new JobEntry(job.optString("title"), job.optString("description")));
        }
        report.filterType = data.optString("filterType");
        report.filterTab = data.optString("filterTab");
        report.ratingType = data.optInt("ratingType");
        report.maxStars = data.optInt("maxStars");
        report.customLevelValues = new ArrayList<>();
        JSONArray levels = data.optJSONArray("customLevelValues");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            // getString turns a non-text value into text, so a level sent as 3 is stored as "3".
            report.customLevelValues.add(levels.getString(i));
        }
        return report;
    }

    /**
     * Keeps the same empty-on-missing rule as parse; one non-object element throws, and no partial
     * list is returned.
     */
    private static ArrayList<SkillItem> items(JSONArray list) throws JSONException {
        ArrayList<SkillItem> items = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(SkillItem.parse(list.getJSONObject(i)));
        }
        return items;
    }

    public ArrayList<SkillItem> getSkills() {
        return skills;
    }

    public ArrayList<JobEntry> getCurrentJobs() {
        return currentJobs;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getFilterTab() {
        return filterTab;
    }

    public int getRatingType() {
        return ratingType;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public ArrayList<String> getCustomLevelValues() {
        return customLevelValues;
    }
}
