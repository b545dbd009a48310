/*
 * Submits a code for checking by posting the "param" object of requestBody to AppUtils.baseUrl
 * plus its "serviceURL" path.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCodeTask extends HttpHelper.JsonCallbackTask {

    /**
     * Must hold "serviceURL" as a string and "param" as an object; it is the params object given
     * to TwoFactorRepository.validateCode.
     */
    private final JSONObject requestBody;

    public ValidateCodeTask(JSONObject requestBody, HttpHelper.ResponseCallback callback) {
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

        // A missing key is logged, and an empty string goes back to the callback task.
        return "";
    }
}
