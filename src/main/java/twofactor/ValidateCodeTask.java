package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCodeTask extends HttpClient.JsonCallbackTask {

    private final JSONObject requestBody;

    public ValidateCodeTask(JSONObject requestBody, HttpClient.ResponseCallback callback) {
        super(callback);
        this.requestBody = requestBody;
    }

    /**
     * Posts requestBody's "param" object to baseUrl plus "serviceURL". A missing key is logged and
     * "" is returned without posting.
     */
    @Override
    public String runInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + requestBody.getString("serviceURL");
            return HttpClient.INSTANCE.doPostRequest(url, 0, null, requestBody.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return "";
    }
}
