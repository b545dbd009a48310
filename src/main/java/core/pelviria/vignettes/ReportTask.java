/*
 * Requests the report for one attempt from the get_report action, naming it by academy, vignette
 * and attempt id. Like the sibling tasks, it builds a form map, posts it, logs any exception and
 * returns the response string or null.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

class ReportTask extends HttpHelper.JsonCallbackTask {

    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=get_report";
    private final long vid;
    private final long attemptId;
    private final long academyId;

    public ReportTask(long academyId, long vid, long attemptId, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.vid = vid;
        this.attemptId = attemptId;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("vid", String.valueOf(vid));
        // attemptId is the only field that sets this request apart from FinishAttemptTask's; no
        // user id is sent.
        requestParams.put("attemptId", String.valueOf(attemptId));
        String result = null;
        try {
            result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, requestParams, null, true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
