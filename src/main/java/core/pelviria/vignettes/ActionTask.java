/*
 * Posts a caller-chosen vignette attempt action to the server as a form request and returns the
 * raw response string through the HttpHelper.JsonCallbackTask machinery. Besides the action, the
 * task sends the academy, user and vignette ids and a password field, and returns null when the
 * request throws.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

class ActionTask extends HttpHelper.JsonCallbackTask {

    /**
     * The action is appended unencoded after this prefix, so action "x" posts to
     * "...attempts.php?action=x".
     */
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=";
    private final String action;
    private final long userId;
    private final long vid;
    private final long academyId;
    private final String password;

    public ActionTask(long academyId, long userId, long vid, String action, String password, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.action = action;
        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
        this.password = password;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("userId", String.valueOf(userId));
        requestParams.put("vid", String.valueOf(vid));
        requestParams.put("password", password);
        String result = null;
        try {
            // Any exception is logged and result stays null, so the response handed back can be
            // null.
            result = HttpHelper.INSTANCE.doPostRequest(url + action, HttpHelper.TYPE_FORM, requestParams, null, true);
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
