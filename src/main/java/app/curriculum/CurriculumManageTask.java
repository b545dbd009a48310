/*
 * Loads curriculum management data. The caller's parameters, plus the academy id and the action
 * "get_manage", are posted to mobile/curriculum.php and the raw response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumManageTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumManageTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // The caller's entries are copied here; a null map throws before any request is made.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        try {
            // Written after the caller's entries, so these values win over any acadId or action
            // the caller supplied.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "get_manage");
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    protected String doInBackground(Void... args) {
        // Just forwards to runInBackground and returns its response unchanged.
        return runInBackground(args);
    }

}
