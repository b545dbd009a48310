package core.schoox.inbox;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

/**
 * Downloads a page of inbox conversations.
 */

public class PagedMessagesTask extends HttpClient.JsonCallbackTask {

    private final int offset;
    private final long academyId;
    private final String action;
    private final String sortOrder;

    PagedMessagesTask(String action, int offset, long academyId, String sortOrder, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        this.action = action;
        this.offset = offset;
        this.academyId = academyId;
        this.sortOrder = sortOrder;
    }

    @Override
    protected String runInBackground(Void... voids) {
        try {
            // "ASC" in any case maps to "Oldest". Every other value maps to "Newest". A null
            // sortOrder throws and is caught below.
            String sort = sortOrder.equalsIgnoreCase("ASC") ? "Oldest" : "Newest";
            String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&offset=" + offset + "&acadId=" + academyId + "&sort=" + sort;
            HttpClient client = HttpClient.INSTANCE;
            return client.doGetRequest(url, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }
}
