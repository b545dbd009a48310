/*
 * Background task that fetches a page of a user's credits with a GET to profile.php and passes the
 * JSON reply to the constructor's callback.
 */
package app.profile;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CreditsTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap<>();

    CreditsTask(HashMap args, HttpHelper.ResponseCallback callback) {
        super(callback);
        params.putAll(args);
    }

    @Override
    public String runInBackground(Void... voids) {
        super.runInBackground(voids);
        // offset and cycle come from args just like the ids, so the caller picks the page through
        // offset. Any missing key is sent as the text "null".
        String endPoint = AppUtils.baseUrl + "mobile/profile.php?action=get_credits" +
                "&acadId=" + params.get("acadId") +
                "&userId=" + params.get("userId") +
                "&offset=" + params.get("offset") +
                "&cycle=" + params.get("cycle");
        return HttpHelper.INSTANCE.doGetRequest(endPoint, true);
    }
}
