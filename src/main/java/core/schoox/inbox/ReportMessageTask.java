/*
 * Reports one message by sending its id as the form field "messageid" in a POST to
 * mailbox/include/actions.php with action=report.
 */
package core.schoox.inbox;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ReportMessageTask extends HttpHelper.JsonCallbackTask {

    private final int messageId;

    ReportMessageTask(int messageId, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        this.messageId = messageId;
    }

    @Override
    public String runInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "mailbox/include/actions.php?action=report";
            HttpHelper client = HttpHelper.INSTANCE;
            HashMap<String, Object> params = new HashMap<>();
            params.put("messageid", String.valueOf(messageId));
            return client.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    public String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
