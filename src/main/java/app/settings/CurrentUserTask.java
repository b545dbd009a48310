/*
 * Fetches the current user with the date format embedded, by a GET on AppUtils.baseUrl plus a
 * relative path, returning the response text.
 */
package app.settings;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class CurrentUserTask extends HttpHelper.JsonCallbackTask {

    public CurrentUserTask(HttpHelper.ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String urlSuffix = "api/v2/auth/me?embed=dateFormat";
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + urlSuffix, true);
    }
}
