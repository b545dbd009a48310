/*
 * Background task behind ApiRepository.fetchDetails: it joins AppUtils.baseUrl with the serviceURL
 * string from params and posts the nested param object as a JSON body.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask2 extends HttpHelper.JsonCallbackTask {
    private JSONObject params;

    public JsonPostTask2(JSONObject params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String runInBackground(Void... voids) {
        String url;
        try {
            url = AppUtils.baseUrl + params.getString("serviceURL");
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
