/*
 * Background half of deleting an exam attempt: it POSTs the "param" sub-object of the stored
 * parameters as JSON and returns the response text for the callback set up in
 * ExamApi.deleteExamAttempt.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteExamAttemptTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public DeleteExamAttemptTask(JSONObject params, HttpHelper.ResponseCallback apiCallback) {
        super(apiCallback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "exams/panel/actions/actions.php?action=deleteExamAttempt&page=dashboard";
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // A missing or non-object "param" key is logged here, and an empty string is returned
            // in place of a response.
            AppUtils.logException(e);
        }
        return "";
    }
}
