/*
 * Fetches the inbox permissions for an academy with a single GET to mobile/inbox.php, passing the
 * action and the academy id in the query string. ConversationFragment parses the returned JSON
 * text with Permissions. doInBackground only delegates to runInBackground.
 */
package core.schoox.inbox;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class InboxPermissionsTask extends HttpHelper.JsonCallbackTask {

    private final long academyId;
    private final String action;

    InboxPermissionsTask(String action, long academyId, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.academyId = academyId;
        this.action = action;
    }

    @Override
    public String runInBackground(Void... voids) {
        return HttpHelper.INSTANCE.doGetRequest(
                AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&acadId=" + academyId,
                true);
    }

    @Override
    public String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
