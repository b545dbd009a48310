/*
 * Background task that POSTs a JSON body. The request object must have a "serviceURL" string,
 * which is appended to AppUtils.baseUrl, and a "param" object, whose text becomes the body. If
 * either key is missing, the error is logged and the empty string is returned as the response.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamsPostTask extends HttpHelper.JsonCallbackTask {

    private JSONObject requestJson;

    public JsonParamsPostTask(JSONObject json, HttpHelper.ResponseCallback resultCall) {
        super(resultCall);
        this.requestJson = json;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            String serviceURL = AppUtils.baseUrl + requestJson.getString("serviceURL");
            JSONObject param = requestJson.getJSONObject("param");
            return HttpHelper.INSTANCE.doPostRequest(serviceURL, HttpHelper.TYPE_JSON, null, param.toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }
}
