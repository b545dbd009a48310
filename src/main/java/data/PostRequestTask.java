/*
 * Background task for ApiRepository.postRequest that posts to AppUtils.baseUrl plus the map's
 * serviceURL entry; no other entry of the map is sent.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class PostRequestTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params;

    public PostRequestTask(HashMap params,HttpHelper.ResponseCallback callback) {
        super(callback);
        // Copies the caller's map entries so that later edits to that map do not change the URL
        // used when the task runs.
        this.params = new HashMap<>();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        String url = AppUtils.baseUrl + (String) params.get("serviceURL");
        return HttpHelper.INSTANCE.doPostRequest(url,true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
