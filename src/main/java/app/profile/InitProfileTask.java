/*
 * Background task that requests the initial profile data for a user in an academy with a GET to
 * profile.php and passes the JSON reply to the callback.
 */
package app.profile;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class InitProfileTask  extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    public InitProfileTask(HashMap args, HttpHelper.ResponseCallback callback) {
        super(callback);
        params.putAll(args);
    }

    @Override
    public String runInBackground(Void... voids) {
        super.runInBackground(voids);
        // A missing acadId or userId in args is sent as the text "null".
        String endPoint = AppUtils.baseUrl + "mobile/profile.php?action=init_profile" +
                "&acadId=" + params.get("acadId") +
                "&userId=" + params.get("userId");
        return HttpHelper.INSTANCE.doGetRequest(endPoint, true);
    }
}
