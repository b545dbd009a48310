/*
 * Background task that sends a JSON PUT. It reads "serviceURL", which is prefixed with
 * AppUtils.baseUrl, and "param", which becomes the body text, from the request object. A missing
 * key is logged and the task returns the empty string.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPutTask extends HttpHelper.JsonCallbackTask {

    private JSONObject requestJson;

    public JsonPutTask(JSONObject json, HttpHelper.ResponseCallback resultCall) {
        super(resultCall);
        this.requestJson = json;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected String runInBackground(Void... voids) {

        // The base class's result is discarded; only the PUT response below is returned.
        super.runInBackground(voids);
        try {

            String serviceURL = AppUtils.baseUrl + requestJson.getString("serviceURL");
            JSONObject param = requestJson.getJSONObject("param");

            return HttpHelper.INSTANCE.doPutRequest(serviceURL, HttpHelper.TYPE_JSON, null, param.toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }

}
