/*
 * Sends the user's new date format choice to the server: the constructor builds the JSON body
 * once, and doInBackground posts it as JSON to a relative path under AppUtils.baseUrl.
 */
package app.settings;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class SetDateFormatTask extends HttpHelper.JsonCallbackTask {

    private String requestBody;

    public SetDateFormatTask(long userId, int newDateFormatId, HttpHelper.ResponseCallback callback) {
        super(callback);

        try {
            JSONObject jRequestData = new JSONObject();
            jRequestData.put("userId", userId);
            jRequestData.put("dateFormatId", newDateFormatId);

            // For userId 42 and id 3 the body is {"userId":42,"dateFormatId":3}; if building fails
            // the exception is logged and requestBody stays null.
            requestBody = jRequestData.toString();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String urlSuffix = "api/v2/user-settings/date-format";
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + urlSuffix, HttpHelper.TYPE_JSON, null, requestBody, true);
    }
}
