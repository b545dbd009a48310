/*
 * Requests an exam's history by POSTing the "param" sub-object of its parameters as JSON.
 * ExamApi.getExamHistory supplies the callback that parses the reply.
 */
package app.exam;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamHistoryTask extends HttpHelper.JsonCallbackTask {
    private final JSONObject params;

    public ExamHistoryTask(JSONObject params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... params1) {
        try {
            String urlWrite = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getExamHistory&page=dashboard";
            return HttpHelper.INSTANCE.doPostRequest(urlWrite, HttpHelper.TYPE_JSON, null, this.params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // A missing or non-object "param" key ends up here: the exception is logged and an
            // empty string is returned instead of a response.
            AppUtils.logException(e);
        }
        return "";
    }
}
