/*
 * Fetches the user's certifications over HTTP as a background task, in the same way the
 * accomplishments request does. The constructor copies the parameters and hands the callback to
 * the superclass. runInBackground builds the GET URL and returns the response string.
 */
package app.profile;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CertificationsTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    CertificationsTask(HashMap params, HttpHelper.ResponseCallback resp) {
        super(resp);
        // Copies the entries, so later changes to the caller's map do not affect the URL built
        // here.
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... args) {
        super.runInBackground(args);

        // Missing acadId or userId values end up in the query as the literal text "null".
        String url = AppUtils.baseUrl + "mobile/profile.php?action=get_my_certifications&acadId=" + params.get("acadId") + "&userId=" + params.get("userId");

        //Make the call
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    // Background entry point, delegates to runInBackground
    @Override
    public String doInBackground(Void... args) {
        return runInBackground(args);
    }
}
