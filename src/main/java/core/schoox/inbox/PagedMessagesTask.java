/*
 * Requests one page of inbox conversations with a GET to mobile/inbox.php. The request passes the
 * action, the paging offset, the academy id and a sort label in the query string.
 */
package core.schoox.inbox;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Downloads a page of inbox conversations.
 */

public class PagedMessagesTask extends HttpHelper.JsonCallbackTask {

    private final int offset;
    private final long academyId;
    private final String action;
    private final String sortOrder;

    PagedMessagesTask(String action, int offset, long academyId, String sortOrder, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.action = action;
        this.offset = offset;
        this.academyId = academyId;
        this.sortOrder = sortOrder;
    }

    @Override
    protected String runInBackground(Void... voids) {
        try {
            // Only "ASC", in any case, maps to "Oldest"; every other value maps to "Newest". A
            // null sortOrder throws a NullPointerException, which is caught below, so the task
            // returns null.
            String sort = sortOrder.equalsIgnoreCase("ASC") ? "Oldest" : "Newest";
            String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&offset=" + offset + "&acadId=" + academyId + "&sort=" + sort;
            HttpHelper client = HttpHelper.INSTANCE;
            return client.doGetRequest(url, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
