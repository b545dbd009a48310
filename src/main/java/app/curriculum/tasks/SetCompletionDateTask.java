/*
 * Posts a JSON body to the action that sets a curriculum completion date and returns the response
 * string to the callback. Only the nested "param" object of the supplied JSON is sent, not the
 * whole object.
 */
package app.curriculum.tasks;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCompletionDateTask extends HttpHelper.JsonCallbackTask {

    private final JSONObject params;

    public SetCompletionDateTask(JSONObject params, HttpHelper.ResponseCallback responseCallback){
        super(responseCallback);
        this.params=params;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            String urlStr = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCurriculum&page=manage";
            return HttpHelper.INSTANCE.doPostRequest(urlStr, HttpHelper.TYPE_JSON, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // If "param" is missing or is not an object, the exception is logged and the method
            // returns an empty string instead of a response.
            AppUtils.logException(e);
        }
        return "";
    }
}
