package app.curriculum;

import core.pelviria.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.HttpClient;

import java.util.HashMap;

public class CurriculumMetricsTask extends HttpClient.JsonCallbackTask {

    private HashMap params = new HashMap();

    public CurriculumMetricsTask(HashMap extraParams, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        // Entries are copied, so later edits to extraParams don't reach this request; passing null
        // throws.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "academies/tp/actions.php?";
        try {
            // Goes to academies/tp/actions.php, not curriculum.php. The acadId and action set here
            // override any caller values.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getCurriculumMetrics");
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
