package core.schoox.inbox;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class InboxPermissionsTask extends HttpClient.JsonCallbackTask {

    private final long academyId;
    private final String action;

    InboxPermissionsTask(String action, long academyId, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        this.academyId = academyId;
        this.action = action;
    }

    /**
     * Sends only the action and the academy id. The caller parses the JSON into Permissions.
     */
    @Override
    public String runInBackground(Void... voids) {
        return HttpClient.INSTANCE.doGetRequest(
                AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&acadId=" + academyId,
                true);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }
}
