/*
 * Background task that POSTs to AppUtils.baseUrl plus a map's "reattendSessionURL" entry. Note
 * that this key differs from the "serviceURL" key the other tasks use.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ReattendSessionTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public ReattendSessionTask(HashMap params, HttpHelper.ResponseCallback resultCall) {
        super(resultCall);
        // Copies the given map so the caller can reuse or change it after creating the task.
        this.params.putAll(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String runInBackground(Void... voids) {
        String serviceURL = AppUtils.baseUrl + (String) params.get("reattendSessionURL");
        return HttpHelper.INSTANCE.doPostRequest(serviceURL, true);
    }
}
