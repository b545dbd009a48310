/*
 * Ends a vignette attempt by posting the academy and vignette ids to the attempt_finish action;
 * unlike the other attempt tasks, it sends no user id. The server's response string is returned,
 * or null when the request throws and the exception is logged.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

class FinishAttemptTask extends HttpHelper.JsonCallbackTask {

    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=attempt_finish";
    private final long vid;
    private final long academyId;

    public FinishAttemptTask(long academyId, long vid, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.vid = vid;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("vid", String.valueOf(vid));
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
        // doInBackground only forwards to runInBackground, which keeps the request in one
        // overridable method.
        return runInBackground(params);
    }
}
