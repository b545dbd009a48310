/*
 * Fetches curriculum steps. The caller's parameters, plus the academy id and the action
 * "get_steps", are posted to mobile/curriculum.php and the response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumStepsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumStepsTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.params.putAll(extraParams);
    }

    @Override
    public String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        // Put after the caller's entries, so these values replace any acadId or action supplied.
        // Each run writes them again into the same map.
        this.params.put("acadId", String.valueOf(acadId));
        this.params.put("action", "get_steps");
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    public String doInBackground(Void... args) {
        // Forwards to runInBackground.
        return runInBackground(args);
    }

}
