/*
 * Background task that POSTs to AppUtils.baseUrl plus the "serviceURL" entry of a map, using the
 * no-body form of doPostRequest.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class MapParamsPostTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    public MapParamsPostTask(HashMap map, HttpHelper.ResponseCallback resultCall) {
        super(resultCall);
        // Copies the entries at construction, so later changes to the caller's map do not affect
        // the request.
        params.putAll(map);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String runInBackground(Void... params) {
        // The parameter named params hides the field, which is why the map is reached through
        // this.params.
        String serviceURL = AppUtils.baseUrl + (String) this.params.get("serviceURL") ;
        return HttpHelper.INSTANCE.doPostRequest(serviceURL, true);
    }
}
