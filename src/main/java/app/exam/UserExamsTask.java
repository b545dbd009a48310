/*
 * Fetches a user's exam summary by POSTing the "param" sub-object of its parameters as JSON.
 * ExamApi.getUserExams parses the reply with ExamSummary.parseSummary.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExamsTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public UserExamsTask(JSONObject params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserExams&page=dashboard";
            // This fails before any request is sent when "param" is absent or not an object; the
            // catch below then returns an empty string.
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }
}
