package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class CurrentUserTask extends HttpClient.JsonCallbackTask {

    public CurrentUserTask(HttpClient.ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The embed parameter asks for the user's date format in the same response.
        String urlSuffix = "api/v2/auth/me?embed=dateFormat";
        return HttpClient.INSTANCE.doGetRequest(AppUtils.baseUrl + urlSuffix, true);
    }
}
