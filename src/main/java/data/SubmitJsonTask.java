package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestJson needs a "serviceURL" string and a "param" object, whose text is sent as the POST
 * body, as JsonPostTask does.
 */
public class SubmitJsonTask extends HttpHelper.JsonCallbackTask {

    private final JSONObject requestJson;

    public SubmitJsonTask(JSONObject json, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.requestJson = json;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + requestJson.getString("serviceURL"), HttpHelper.TYPE_JSON, null,
                    requestJson.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }
}
