/*
 * Sends a code request by posting the "param" object of requestBody to AppUtils.baseUrl plus its
 * "serviceURL" path.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeTask extends HttpHelper.JsonCallbackTask {

    /**
     * Must carry "serviceURL" as a string and "param" as an object; TwoFactorRepository.sendCode
     * passes it through unchanged.
     */
    private final JSONObject requestBody;

    public SendCodeTask(JSONObject requestBody, HttpHelper.ResponseCallback callback) {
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

        // Returned when either key is missing or has the wrong type, after the exception is
        // logged.
        return "";
    }
}
