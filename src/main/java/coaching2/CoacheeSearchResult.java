/*
 * Builds a page of coachees from the answer's _embedded.users, which CoacheeSummary.listFromJson
 * parses from that value's string form. Clearing enabled marks the result as loaded data rather
 * than a loading state.
 */
package coaching2;

import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page of coachees: _embedded.users (CoacheeSummary each), "more" and the next page's link.
 */
public class CoacheeSearchResult extends FileEntry {

    private ArrayList coachees = new ArrayList();
    private int offset;

    public static CoacheeSearchResult fromJson(JSONObject json) {
        CoacheeSearchResult result = new CoacheeSearchResult();
        result.setEnabled(false);
        JSONObject embedded = json.optJSONObject("_embedded");
        if (embedded != null) {
            // Without _embedded the list stays empty; a missing users key is passed on as "".
            result.coachees = CoacheeSummary.listFromJson(embedded.optString("users"));
        }
        return result;
    }

    public ArrayList getCoachees() {
        return coachees;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
