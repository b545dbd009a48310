/*
 * Sends one GET request to the inbox endpoint carrying an action name, message id, academy id and
 * created time. The reply goes to the callback through the JsonCallbackTask base.
 */
package pelviria.autoresponse;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class InboxMessageTask extends HttpHelper.JsonCallbackTask {

    private final String action;
    private final long academyId;
    private final long messageId;
    private final long createdTime;

    public InboxMessageTask(String action, long academyId, long messageId, long createdTime, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.action = action;
        this.academyId = academyId;
        this.messageId = messageId;
        this.createdTime = createdTime;
    }

    @Override
    public String runInBackground(Void... voids) {
        // action goes into the query unencoded, so callers must pass a value that is already valid
        // in a URL.
        String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&message_id=" + messageId + "&acadId=" + academyId + "&created_time=" + createdTime;
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
