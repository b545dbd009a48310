package equivalencies;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The equivalents of an event. A reply's status and message are kept in id and name.
 */
public class EquivalenciesState extends FileEntry {

    private ArrayList<EquivalencyItem> items = new ArrayList<>();

    /** Reads status, message and items[]; null for null input or an unreadable reply. */
    public static EquivalenciesState fromJson(JSONObject json) {
        if (json == null) return null;
        EquivalenciesState state = new EquivalenciesState();
        try {
            state.setId(json.optInt("status", 0));
            state.setName(json.optString("message", ""));
            JSONArray array = json.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                state.items.add(EquivalencyItem.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return state;
    }

    public ArrayList<EquivalencyItem> getItems() {
        return items;
    }
}
