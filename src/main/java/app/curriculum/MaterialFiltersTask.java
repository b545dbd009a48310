/*
 * Loads material filters from academies/tp/ajax/actions.php. The caller's parameters are posted
 * with the academy id and the fixed values action "getMaterialFilters", type "tp" and cId "-1",
 * and the response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class MaterialFiltersTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public MaterialFiltersTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // The caller's map is copied, so it can be reused safely by the caller after construction.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "academies/tp/ajax/actions.php?";
        try {
            // All four keys are written after the caller's, so a caller-supplied type or cId is
            // replaced by "tp" and "-1".
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getMaterialFilters");
            this.params.put("type", "tp");
            this.params.put("cId", "-1");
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
