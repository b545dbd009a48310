/*
 * Posts a changeStatus request for a goal and returns the raw response string to the
 * HttpHelper.ResponseCallback given to JsonCallbackTask. The caller's form fields are sent along
 * with the current academy id.
 */
package goals.network;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ChangeGoalStatusTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    /**
     * The caller's map is copied, so adding acadId in runInBackground leaves the caller's map
     * unchanged.
     */
    public ChangeGoalStatusTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();

        String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=changeStatus&page=goal";

        // The academy id always overwrites any acadId the caller supplied.
        params.put("acadId", String.valueOf(academyId));

        String response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);

        return response;
    }

    @Override
    public String doInBackground(Void... args) {
        return runInBackground(args);
    }

}
