/*
 * Asks the server to restore an exam attempt by POSTing the "param" sub-object as JSON.
 * ExamApi.restoreExamAttempt ignores the reply body and reacts only to success or error.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreExamAttemptTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public RestoreExamAttemptTask(JSONObject params, HttpHelper.ResponseCallback apiCallback) {
        super(apiCallback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "exams/panel/actions/actions.php?action=restoreExamAttemptByAdmin&page=dashboard";
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // The exception is logged, then an empty string is returned in place of the response.
            AppUtils.logException(e);
        }
        return "";
    }
}
