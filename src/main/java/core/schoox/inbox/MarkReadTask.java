/*
 * Sends the given action for one message to the inbox endpoint and returns that response to the
 * callback. For actions other than get_messages, get_unread and reply, a second get_unread request
 * follows on the same background path. That second request refreshes the app-wide unread flag and
 * the academy's unread count. The academy id is read from the application at run time rather than
 * passed in.
 */
package core.schoox.inbox;

import core.schoox.NotificationRouter;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkReadTask extends HttpHelper.JsonCallbackTask {

    private final String action;
    private final int messageId;

    MarkReadTask(String action, int messageId, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.messageId = messageId;
        this.action = action;
    }

    @Override
    protected String runInBackground(Void... voids) {
        HttpHelper client = HttpHelper.INSTANCE;
        String response = client.doGetRequest(AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&message_id=" + messageId + "&acadId=" + Application_Pelviria.getInstance().getAcademy().getId(),
                true);

        // With "mark_read", as ConversationFragment sends, this condition holds, so the unread
        // state is refreshed after each mark.
        if (!action.equalsIgnoreCase("get_messages") && !action.equalsIgnoreCase("get_unread") && !action.equalsIgnoreCase("reply")) {
            String unreadResponse = client.doGetRequest(AppUtils.baseUrl + "mobile/inbox.php?action=get_unread&version=2&acadId=" + Application_Pelviria.getInstance().getAcademy().getId(),
                    true);
            // An empty response, or one that fails to parse as JSON, leaves the unread flag and
            // count unchanged. A missing "unread" key reads as 0, which clears the flag.
            if (AppUtils.emptyToNull(unreadResponse) != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(unreadResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    int unread = jsonObject.optInt("unread");
                    NotificationRouter.setHasUnreadNotifications(Application_Pelviria.getInstance(), unread > 0);
                    Application_Pelviria.getInstance().getAcademy().setUnreadCount(unread);
                }
            }
        }
        return response;
    }

    @Override
    protected String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
