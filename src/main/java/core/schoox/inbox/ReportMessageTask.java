package core.schoox.inbox;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

public class ReportMessageTask extends HttpClient.JsonCallbackTask {

    private final int messageId;

    ReportMessageTask(int messageId, HttpClient.ResponseCallback responseCallback) {
        super(responseCallback);
        this.messageId = messageId;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            // Unlike the other tasks, this POSTs to the mailbox endpoint rather than GETting
            // inbox.php.
            String url = AppUtils.baseUrl + "mailbox/include/actions.php?action=report";
            HttpClient client = HttpClient.INSTANCE;
            HashMap<String, Object> params = new HashMap<>();
            // The id is sent as a string under the key "messageid".
            params.put("messageid", String.valueOf(messageId));
            return client.doPostRequest(url, 1, params, null, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }
}
