/*
 * Stores pending uploads in a private SharedPreferences file. Each key is the transfer id as a
 * decimal string, and each value is a JSON object of path, mimeType, key, sourceId and source.
 * Every lookup and count re-reads the whole store through getPendingUploads.
 */
package core.pelviria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps this device's pending uploads in the "pendingUploads" preferences, one JSON entry per
 * transfer id, until the upload is removed.
 */
public class CompletionUtils {

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("pendingUploads", Context.MODE_PRIVATE);
    }

    /**
     * Reverses addPendingUpload. org.json drops a key that was put with null, so a missing string
     * reads back as null here and a missing sourceId reads back as 0.
     */
    private static PendingUpload fromJson(String transferId, String value) throws JSONException {
        JSONObject json = new JSONObject(value);
        return new PendingUpload(Integer.parseInt(transferId), json.optString("path", null), json.optString("mimeType", null),
                json.optString("key", null), json.optInt("sourceId"), json.optString("source", null));
    }

    /**
     * Reusing a transfer id overwrites the earlier entry. apply updates the in-memory store at
     * once and writes it to disk in the background.
     */
    public static void addPendingUpload(Context context, int transferId, String path, String mimeType, String key, int sourceId, String source) {
        try {
            JSONObject json = new JSONObject();
            json.put("path", path);
            json.put("mimeType", mimeType);
            json.put("key", key);
            json.put("sourceId", sourceId);
            json.put("source", source);
            getStore(context).edit().putString(Integer.toString(transferId), json.toString()).apply();
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    public static ArrayList<PendingUpload> getPendingUploads(Context context) {
        ArrayList<PendingUpload> uploads = new ArrayList<>();
        // Entries come in the map's order, not the order they were added. An entry whose JSON
        // cannot be read is logged and skipped, and the rest of the list is still returned.
        for (Map.Entry<String, ?> entry : getStore(context).getAll().entrySet()) {
            try {
                uploads.add(fromJson(entry.getKey(), (String) entry.getValue()));
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        return uploads;
    }

    /**
     * Finds the upload with this transfer id or with this key. Returns null when none matches.
     */
    public static PendingUpload findRecord(Context context, String idOrKey) {
        for (PendingUpload upload : getPendingUploads(context)) {
            if (Integer.toString(upload.getTransferId()).equals(idOrKey) || idOrKey.equals(upload.getKey())) {
                return upload;
            }
        }
        return null;
    }

    public static void removePendingUpload(Context context, int transferId) {
        getStore(context).edit().remove(Integer.toString(transferId)).apply();
    }

    /** How many of this device's pending uploads are for the group (when one is given) or else the academy. */
    public static int getTotal(Context context, int acadId, int groupId) {
        int total = 0;
        for (PendingUpload upload : getPendingUploads(context)) {
            // A positive groupId counts uploads whose source is "group" (in any case) for that
            // group. Otherwise only uploads saved without a source and with sourceId equal to
            // acadId count. For example, with groupId 0 and acadId 5, {source null, sourceId 5}
            // counts but {source "group", sourceId 5} does not.
            if (groupId > 0 ? "group".equalsIgnoreCase(upload.getSource()) && upload.getSourceId() == groupId
                    : upload.getSource() == null && upload.getSourceId() == acadId)
                total++;
        }
        return total;
    }
}
