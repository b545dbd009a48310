/*
 * Background task that fetches a user's contacts with a GET to profile.php and hands the JSON
 * reply to the callback given to the constructor.
 */
package app.profile;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ContactsTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap<>();

    ContactsTask(HashMap args, HttpHelper.ResponseCallback callback) {
        super(callback);
        params.putAll(args);
    }

    @Override
    public String runInBackground(Void... voids) {
        super.runInBackground(voids);
        // acadId and userId are concatenated as they are, so a key absent from args becomes the
        // text "null" in the query.
        String endPoint = AppUtils.baseUrl + "mobile/profile.php?action=get_contacts" +
                "&acadId=" + params.get("acadId") +
                "&userId=" + params.get("userId");
        return HttpHelper.INSTANCE.doGetRequest(endPoint, true);
    }
}
