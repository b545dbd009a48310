/*
 * Parses a titled ranking and passes each element of its items array to RankingItem.fromJson.
 */
package app.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One ranking of the profile (a title and its rows). */
public class RankingSection {
    private String title;
    /**
     * The list is created up front, so a section with no items array still returns an empty list,
     * never null.
     */
    private List<RankingItem> items = new ArrayList<>();

    static RankingSection fromJson(JSONObject json) {
        RankingSection section = new RankingSection();
        section.title = json.optString("title");
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            section.items.add(RankingItem.fromJson(array.optJSONObject(i)));
        }
        return section;
    }

    public String getTitle() {
        return title;
    }

    public List<RankingItem> getItems() {
        return items;
    }
}
