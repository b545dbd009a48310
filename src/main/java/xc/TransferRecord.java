package xc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.curriculum.IdTitle;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A user's curriculum events (getCurriculumEvents): data.events[], each an id and title.
 */
public class TransferRecord extends FileEntry {

    private ArrayList<IdTitle> items = new ArrayList<>();

    /**
     * Returns null for null input or when any step throws; no list gives an empty one.
     */
    public static TransferRecord fromJson(JSONObject json) {
        if (json == null)
            return null;
        TransferRecord result = new TransferRecord();
        try {
            JSONObject data = json.optJSONObject("data");
            JSONArray array = data == null ? null : data.optJSONArray("events");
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
