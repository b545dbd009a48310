/*
 * Sends a grant-attempts request by POSTing the "param" object from its parameters as JSON, and
 * returns the raw reply for the callback in ExamApi.grantAttempts.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GrantAttemptsTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public GrantAttemptsTask(JSONObject params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "exams/actions/json/actions.php?action=grantAttempts&page=dashboard";
            // params is read only now, at run time, so the caller must have put a JSON object
            // under "param" before calling execute.
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }
}
