/*
 * Asks the server whether a coachee already has sessions between two days, using a GET request
 * whose reply goes to the callback given at construction. runInBackground builds the query from
 * the coacheeId, startDay, endDay and sessionId entries.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ValidateConflictsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public ValidateConflictsTask(HashMap params,
                                 HttpHelper.ResponseCallback callback) {
        super(callback);
        // Keeps the caller's map itself rather than a copy, so changes made to it before the task
        // runs are seen in the query.
        this.params = params;
    }

    @Override
    protected String runInBackground(Void... params) {
        super.runInBackground(params);
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        // sessionId must be present as a String, since it is cast and compared before the request;
        // a missing entry throws here on the background thread.
        String validateConflictsUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/sessions/validate-conflicts?coacheeId="
                + this.params.get("coacheeId") + "&start=" + this.params.get("startDay") + "&end=" + this.params.get("endDay");

        // A session id of "-1" is left out of the query
        if (!((String) this.params.get("sessionId")).equalsIgnoreCase("-1")) {
            validateConflictsUrl += "&sessionId=" + this.params.get("sessionId");
        }
        return HttpHelper.INSTANCE.doGetRequest(validateConflictsUrl,true);
    }
}
