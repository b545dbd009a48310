package xc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.curriculum.IdTitle;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A curriculum's polls for a user (getTpPolls): data.polls[], each an id and title.
 */
public class RecordStore extends FileEntry {

    private ArrayList<IdTitle> items = new ArrayList<>();

    /**
     * Returns null for null input or when any step throws; no list gives an empty one.
     */
    public static RecordStore fromJson(JSONObject json) {
        if (json == null)
            return null;
        RecordStore result = new RecordStore();
        try {
            JSONObject data = json.optJSONObject("data");
            JSONArray array = data == null ? null : data.optJSONArray("polls");
            for (int i = 0; array != null && i < array.length(); i++) {
                result.items.add(IdTitle.fromJson(array.getJSONObject(i)));
            }
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList<IdTitle> getItems() {
        return items;
    }
}
