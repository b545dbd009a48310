/*
 * Posts the "param" object of requestBody as JSON to AppUtils.baseUrl plus the path in its
 * "serviceURL" field.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveTrustedDeviceTask extends HttpHelper.JsonCallbackTask {

    /**
     * Must contain a string "serviceURL" and an object "param"; the getters used below throw when
     * either one is missing.
     */
    private final JSONObject requestBody;

    public RemoveTrustedDeviceTask(JSONObject requestBody, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.requestBody = requestBody;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + requestBody.getString("serviceURL");
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, requestBody.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        // Reached after a JSONException is logged; an empty string, not null, goes back to the
        // callback task.
        return "";
    }
}
