/*
 * Fetches one section of a vignette from the get_section action by posting the academy, user and
 * vignette ids plus a section index as form fields. The response string is returned, or null when
 * the request throws and the exception is logged.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

class SectionTask extends HttpHelper.JsonCallbackTask {

    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=get_section";
    private final long userId;
    /**
     * Held as a long and sent as its decimal string, while Section.parse stores a section's index
     * as an int.
     */
    private final long index;
    private final long vid;
    private final long academyId;

    public SectionTask(long academyId, long userId, long vid, long index, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
    this.index = index;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("userId", String.valueOf(userId));
        requestParams.put("vid", String.valueOf(vid));
requestParams.put("index", String.valueOf(index));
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
        // Only forwards to runInBackground.
        return runInBackground(params);
    }
}
