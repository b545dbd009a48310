/*
 * Copies the given map and, in the background, builds a JSON body naming the action, academy,
 * element, additionType and destination ids. It posts that body to the uploader's actions
 * endpoint, and JsonCallbackTask passes the reply to the callback.
 */
package core.pelviria.content_library.content_card;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Posts one library item to several destinations of one type (additionType), as
 * ShareToDestinationsTask does for categories.
 */
public class DestinationTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    public DestinationTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    protected String runInBackground(Void... voids) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("action", "shareLibraryItemToMultipleUploaderDestinations");
            jsonData.put("acadId", params.get("academy_id"));
            jsonData.put("id", params.get("element_id"));
            jsonData.put("additionType", params.get("additionType"));
            // destinations must be an ArrayList; its elements become the JSON array.
            jsonData.put("categoryIdsToAddTo", new JSONArray((ArrayList) params.get("destinations")));
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request still goes out with the fields set
            // before it.
            AppUtils.logException(e);
        }
        // The action travels in the body here, not in the query string.
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "ajax/uploader/mobile/actions.php", HttpHelper.TYPE_JSON, null, jsonData.toString(), true);
    }
}
