/*
 * Sends a goal changeStatus form POST in the background and hands the unparsed response string to
 * the supplied ResponseCallback through JsonCallbackTask. The request fields are the caller's
 * parameters plus the current academy id.
 */
package goals.network;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ChangeStatusTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    /**
     * The parameters are copied into a new map, so the acadId added later does not reach the
     * caller's map.
     */
    public ChangeStatusTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();

        String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=changeStatus&page=goal";

        // The academy id is read when the task runs, not when it is built.
        params.put("acadId", String.valueOf(academyId));

        String response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);

        return response;
    }

    @Override
    public String doInBackground(Void... args) {
        return runInBackground(args);
    }

}
