/*
 * Posts the param object of a prepared request body as JSON to the force-unassign action and
 * returns the raw response text for the callback.
 */
package app.curriculum.tasks;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUnassignTask extends HttpHelper.JsonCallbackTask {
    @Override
    public String runInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=forceUnassign&page=manage";
            // getJSONObject throws when param is absent; the catch logs it and returns an empty
            // string instead of sending anything.
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, body.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }

    private final JSONObject body;

    public ForceUnassignTask(JSONObject requestParam, HttpHelper.ResponseCallback callback) {
        super(callback);
        body = requestParam;
    }

    @Override
    public String doInBackground(Void... objects) {
        return runInBackground(objects);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
