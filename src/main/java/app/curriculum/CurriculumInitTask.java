/*
 * Sends the curriculum "init" request. The caller's parameters, plus the academy id and the action
 * "init", are posted to mobile/curriculum.php and the response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumInitTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumInitTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // Copies the caller's entries, so the caller can reuse or change its own map without
        // affecting this task.
        this.params.putAll(extraParams);
    }

    @Override
    public String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        try {
            // params is a field, so running the task again reuses the same map and writes these
            // fixed keys over themselves. Any caller-supplied acadId or action is replaced.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "init");
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    public String doInBackground(Void... args) {
        // Delegates to runInBackground, which builds and sends the request.
        return runInBackground(args);
    }

}
