/*
 * Parses a knowledge section's key and title, then builds one Entry per element of entries in
 * place, since Entry has no parser of its own. Both classes are Serializable, so a section can be
 * put into a Bundle or Intent as a whole.
 */
package app.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One knowledge section of the profile (key learningFocus, courseStructure, socialGraph or
 * profileGraph) with its entries; the knowledge chart receives it.
 */
public class StatSection implements Serializable {
    private String key;
    private String title;
    /**
     * Starts empty, so a missing entries array leaves a section with no entries rather than a null
     * list.
     */
    private List<Entry> entries = new ArrayList<>();

    static StatSection fromJson(JSONObject json) {
        StatSection section = new StatSection();
        section.key = json.optString("key");
        section.title = json.optString("title");
        JSONArray array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jEntry = array.optJSONObject(i);
            Entry entry = new Entry();
            entry.name = jEntry.optString("name");
            // rate falls back to 0 when it is absent or not a number, and points falls back to 0
            // through optInt, so a bare {"name":"x"} gives rate 0.0 and points 0.
            entry.rate = jEntry.optDouble("rate", 0);
            entry.points = jEntry.optInt("points");
            section.entries.add(entry);
        }
        return section;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** A named entry with its rate (percent) and points. */
    public static class Entry implements Serializable {
        private String name;
        private double rate;
        private int points;

        public String getName() {
            return name;
        }

        public double getRate() {
            return rate;
        }

        public int getPoints() {
            return points;
        }
    }
}
