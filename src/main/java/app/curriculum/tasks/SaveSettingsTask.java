/*
 * Posts a settings change for one user's curriculum as JSON, choosing the server action from the
 * numeric type inside the body's param object, and returns the raw response text.
 */
package app.curriculum.tasks;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSettingsTask extends HttpHelper.JsonCallbackTask {

    private final JSONObject body;

    @Override
    public String runInBackground(Void... voids) {
        try {
            String url;
            int type = body.getJSONObject("param").getInt("type");
            // For example, type 3, 8 or 9 goes to the retake action, 5 to the completion-data
            // action, and any other value, such as 1 or 2, to the general settings action.
            if(type == 3 || type == 8 || type == 9) {

                url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=retakeCurriculum&page=manage";
            } else if(type == 5) {
                url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=saveUserCurriculumCompletionData&page=dashboard";
            } else {
                url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=saveUserTpSettings&page=manage";
            }

            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, body.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // A body without param or param.type ends here: nothing is sent and an empty string is
            // returned.
            AppUtils.logException(e);
            return "";
        }
    }

    public SaveSettingsTask(JSONObject body, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.body = body;
    }

    @Override
    public String doInBackground(Void... objects) {
        return runInBackground(objects);
    }
}
