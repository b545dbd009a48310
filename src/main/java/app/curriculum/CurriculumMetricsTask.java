/*
 * Fetches curriculum metrics from academies/tp/actions.php rather than the mobile endpoint. The
 * caller's parameters, plus the academy id and the action "getCurriculumMetrics", are posted and
 * the response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumMetricsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumMetricsTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // Copies the caller's map; later edits to that map do not reach the request.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "academies/tp/actions.php?";
        try {
            // These fixed keys overwrite caller-supplied ones, e.g. a caller action "x" is sent as
            // "getCurriculumMetrics".
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getCurriculumMetrics");
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    protected String doInBackground(Void... args) {
        // Forwards to runInBackground.
        return runInBackground(args);
    }
}
