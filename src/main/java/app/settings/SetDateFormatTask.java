package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import org.json.JSONObject;

public class SetDateFormatTask extends HttpClient.JsonCallbackTask {

    private String requestBody;

    public SetDateFormatTask(long userId, int newDateFormatId, HttpClient.ResponseCallback callback) {
        super(callback);

        // If building the JSON fails, the error is only logged and requestBody stays null, which
        // doInBackground still posts.
        try {
            JSONObject jRequestData = new JSONObject();
            jRequestData.put("userId", userId);
            jRequestData.put("dateFormatId", newDateFormatId);

            requestBody = jRequestData.toString();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String urlSuffix = "api/v2/user-settings/date-format";
        return HttpClient.INSTANCE.doPostRequest(AppUtils.baseUrl + urlSuffix, 0, null, requestBody, true);
    }
}
