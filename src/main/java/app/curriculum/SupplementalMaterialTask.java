/*
 * Fetches supplemental material info from academies/tp/ajax/actions.php. The caller's parameters,
 * plus the academy id and the action "getSupplementalMaterialInfo", are posted and the response
 * string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class SupplementalMaterialTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public SupplementalMaterialTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        String url = AppUtils.baseUrl + "academies/tp/ajax/actions.php?";
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        // Overwrites any caller acadId or action. Each run rewrites these keys into the same map.
        this.params.put("acadId", String.valueOf(acadId));
        this.params.put("action", "getSupplementalMaterialInfo" );
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    protected String doInBackground(Void... args) {
        // Forwards to runInBackground.
        return runInBackground(args);
    }

}
