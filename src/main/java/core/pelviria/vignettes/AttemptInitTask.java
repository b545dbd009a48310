/*
 * Starts a vignette attempt by posting the academy, user and vignette ids as form fields to the
 * fixed attempt_init action. runInBackground returns the response string, or null if the request
 * threw and the exception was logged.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

class AttemptInitTask extends HttpHelper.JsonCallbackTask {

    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=attempt_init";
    private final long userId;
    private final long vid;
    private final long academyId;

    public AttemptInitTask(long academyId, long userId, long vid, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        // Each id is sent in its decimal string form, so vid 42 goes out as "42".
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("userId", String.valueOf(userId));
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
        // doInBackground only delegates, so the request logic lives in runInBackground.
        return runInBackground(params);
    }
}
