/*
 * Fetches prerequisites from academies/tp/actions.php. The caller's parameters, plus the academy
 * id, the action "getPrerequisites" and page "steps", are posted and the response string is
 * returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class PrerequisitesTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public PrerequisitesTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // Copies the caller's entries; a null map throws at construction.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "academies/tp/actions.php?";
        try {
            // These fixed values overwrite caller keys of the same name, e.g. a caller page "list"
            // is sent as "steps".
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getPrerequisites");
            this.params.put("page", "steps" );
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
