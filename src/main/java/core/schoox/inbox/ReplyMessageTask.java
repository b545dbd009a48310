package core.schoox.inbox;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class ReplyMessageTask extends HttpClient.JsonCallbackTask {

    private final String reply;
    private final String action;
    private final long messageId;
    private final long academyId;

    /**
     * The int message id from the caller is widened to long here.
     */
    ReplyMessageTask(String action, long messageId, long academyId, String reply, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        this.action = action;
        this.messageId = messageId;
        this.academyId = academyId;
        this.reply = reply;
    }

    @Override
    protected String runInBackground(Void... voids) {
        HttpClient client = HttpClient.INSTANCE;
        // The reply is appended unchanged, so callers must URL-encode it first, as
        // ConversationFragment does.
        return client.doGetRequest(AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&message_id=" + messageId +
                        "&acadId=" + academyId + "&reply=" + reply,
                true);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }
}
