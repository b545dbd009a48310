/*
 * Requests skill level information for the current academy with a background JSON POST. The body
 * holds only the academy id from the application singleton, and the response string goes to the
 * ResponseCallback through HttpHelper.JsonCallbackTask.
 */
package skills.dashboard;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillLevelInfoTask extends HttpHelper.JsonCallbackTask {

    public SkillLevelInfoTask(HttpHelper.ResponseCallback callback) {
        super(callback);
    }

    /**
     * A JSONException is only logged, so the request is still sent, with an empty body.
     */
    private JSONObject buildRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("acadId", Application_Pelviria.getInstance().getAcademy().getId());
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return obj;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "academies/panel/skills/levelInfo.php?";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildRequestBody().toString(), true);
    }


}
