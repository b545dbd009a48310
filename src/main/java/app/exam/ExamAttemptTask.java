/*
 * Fetches one exam attempt for the dashboard by POSTing the "param" sub-object of its parameters
 * as JSON; ExamApi.getExamAttempt runs it.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAttemptTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public ExamAttemptTask(JSONObject params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "mobile/exams2.php?action=dashboard_get_exam_attempt";
            // The body is taken when the task runs, not when it is built, so any edits made to the
            // same params object before execution are sent.
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }
}
