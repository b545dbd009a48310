package app.curriculum;

import core.pelviria.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.HttpClient;

import java.util.HashMap;

public class PrerequisitesTask extends HttpClient.JsonCallbackTask {

    private HashMap params = new HashMap();

    public PrerequisitesTask(HashMap extraParams, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        // A private copy, so later edits to extraParams leave this request unchanged; null throws.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "academies/tp/actions.php?";
        try {
            // Written last, these replace caller values: page is always steps and action is always
            // getPrerequisites.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getPrerequisites");
            this.params.put("page", "steps" );
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runInBackground((Void[]) args);
    }

}
