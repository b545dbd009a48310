/*
 * Fetches a user's accomplishments over HTTP as a background task. The constructor copies the
 * request parameters and passes the response callback to the superclass. runInBackground builds a
 * GET URL from acadId and userId and returns the raw response string.
 */
package app.profile;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class AccomplishmentsTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    AccomplishmentsTask(HashMap params, HttpHelper.ResponseCallback resp) {
        super(resp);
        // Copies the entries, so later changes to the caller's map do not change this request.
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... args) {
        super.runInBackground(args);

        // A missing acadId or userId key is concatenated as the text "null", e.g.
        // "...&acadId=null&userId=42".
        String url = AppUtils.baseUrl + "mobile/profile.php?action=get_accomplishments&acadId=" + params.get("acadId") + "&userId=" + params.get("userId");

        //Make the call
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    // Background entry point, delegates to runInBackground
    @Override
    public String doInBackground(Void... args) {
        return runInBackground(args);
    }
}
