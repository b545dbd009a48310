/*
 * Fetches the academy's custom fields for the coaching session section, with dropdowns embedded,
 * through a GET request whose reply goes to the callback given at construction. The parameter map
 * is copied but not read when building the URL.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CustomFieldsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public CustomFieldsTask(HashMap params,
                            HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... params) {
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        // The academy id is taken from the application singleton when the task runs, not when it
        // is constructed.
        String apiUrl = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/custom-fields?&section=coachingSession&fields=name,fieldType,id,editable&embed=dropdowns";
        return HttpHelper.INSTANCE.doGetRequest(apiUrl,true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
