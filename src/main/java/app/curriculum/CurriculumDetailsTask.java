/*
 * Asks the server for curriculum details. The caller's parameters, plus the current academy id and
 * the action "get_details", are posted to mobile/curriculum.php and the response string is
 * returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumDetailsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumDetailsTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // putAll copies the caller's map, so later changes to it are not seen here; a null map
        // throws at construction.
        this.params.putAll(extraParams);
    }

    @Override
    public String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        try {
            // These keys are written after the caller's, so they replace any acadId or action
            // passed in; a caller action "x" is sent as "get_details".
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "get_details");
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    public String doInBackground(Void... args) {
        // Forwards to runInBackground, so both entry points return the same response.
        return runInBackground(args);
    }
}
