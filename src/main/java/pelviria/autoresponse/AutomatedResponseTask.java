/*
 * Fetches the saved automated response for one academy and user with a GET request to the mailbox
 * endpoint. The JsonCallbackTask base passes the returned text to the callback given to the
 * constructor.
 */
package pelviria.autoresponse;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class AutomatedResponseTask extends HttpHelper.JsonCallbackTask {

    private final long userId;
    private final long academyId;

    AutomatedResponseTask(long academyId, long userId, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.userId = userId;
    }

    @Override
    protected String runInBackground(Void... voids) {
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/mailbox.php?action=getAutomatedResponse&academyId=" + academyId
                + "&userId=" + userId, true);
    }
}
