/*
 * Background HTTP task that posts a JSON request to the uploader actions endpoint. The request
 * shares one library item, identified by academy_id and element_id, to several destination
 * category ids. The parameters are copied when the task is built, and the request body is
 * assembled in runInBackground. The response string, or null if a NullPointerException occurs,
 * goes back through HttpHelper's callback task.
 */
package core.pelviria.content_library.content_card;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class ShareToDestinationsTask extends HttpHelper.JsonCallbackTask {
    private HashMap params;
    private ArrayList destinations;

    public ShareToDestinationsTask(HashMap param, HttpHelper.ResponseCallback callback) {
        super(callback);
        // putAll copies the mappings into a new map, so adding or removing keys in the caller's
        // map later does not change the request.
        this.params = new HashMap();
        this.params.putAll(param);
    }

    private JSONObject buildRequestBody() {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("action", "shareLibraryItemToMultipleUploaderDestinations");
            jsonData.put("acadId", this.params.get("academy_id"));
            jsonData.put("id", this.params.get("element_id"));
            JSONArray destinationsJson = new JSONArray();
            // "destinations" must map to an ArrayList. If it is absent, size() throws
            // NullPointerException, which this catch does not handle but runInBackground does.
            this.destinations = (ArrayList)this.params.get("destinations");

            for(int i = 0; i < this.destinations.size(); ++i) {
                destinationsJson.put(this.destinations.get(i));
            }

            // The destination ids keep their list order in the JSON array.
            jsonData.put("categoryIdsToAddTo", destinationsJson);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return jsonData;
    }

    @Override
    protected String runInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, this.buildRequestBody().toString(), true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            // A NullPointerException, for example from missing destinations while building the
            // body, ends the task with a null result.
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
