/*
 * Sends a POST to the academy's coaching sessions endpoint with the given JSON object as the
 * request body, delivering the server's reply through the callback given at construction. The body
 * must not be null, since it is serialized with toString when the task runs.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class CreateSessionTask extends HttpHelper.JsonCallbackTask {

    private JSONObject body;

    public CreateSessionTask(JSONObject body, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.body = body;
    }

    @Override
    protected String runInBackground(Void... params) {
        super.runInBackground(params);
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        // The URL ends in "?" with no query parameters; the academy id is read on the background
        // thread when the task runs.
        String apiUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/sessions?";
        return HttpHelper.INSTANCE.doPostRequest(apiUrl, HttpHelper.TYPE_JSON, null, body.toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
