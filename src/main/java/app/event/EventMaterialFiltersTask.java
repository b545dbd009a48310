/*
 * Posts a copy of the caller's parameter map as a form body to the all-events actions endpoint
 * with action getMaterialFilters, and returns the response string from runInBackground.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventMaterialFiltersTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public EventMaterialFiltersTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    protected String runInBackground(Void... voids) {
        
        String url = AppUtils.baseUrl+"academies/panel/event/all/actions.php?action=getMaterialFilters";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }
}
