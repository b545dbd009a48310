/*
 * Posts a reply to a conversation as a GET request, with the action, message id, academy id and
 * reply text in the query string. The reply is appended exactly as given, so callers must
 * URL-encode it first, as ConversationFragment does.
 */
package core.schoox.inbox;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class ReplyMessageTask extends HttpHelper.JsonCallbackTask {

    private final String reply;
    private final String action;
    private final long messageId;
    private final long academyId;

    ReplyMessageTask(String action, long messageId, long academyId, String reply, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.action = action;
        this.messageId = messageId;
        this.academyId = academyId;
        this.reply = reply;
    }

    @Override
    protected String runInBackground(Void... voids) {
        HttpHelper client = HttpHelper.INSTANCE;
        return client.doGetRequest(AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&message_id=" + messageId +
                        "&acadId=" + academyId + "&reply=" + reply,
                true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
