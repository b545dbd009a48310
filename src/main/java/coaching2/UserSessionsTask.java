/*
 * Fetches coaching sessions involving a coach and a coachee within a time range through a GET
 * request and passes the reply to the callback given at construction. The constructor copies the
 * parameter map, and runInBackground builds the query from that copy unless a serviceURL entry
 * replaces it.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class UserSessionsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public UserSessionsTask(HashMap params,
                            HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... params) {
        String librariesUrl;
        // A serviceURL entry whose string form is non-empty is requested as a path under
        // AppUtils.baseUrl instead of the built query.
        if (String.valueOf(this.params.get("serviceURL")).isEmpty()) {
            long academyId = Application_Pelviria.getInstance().getAcademy().getId();
            // Both ids go into one comma-separated userId value; for example coachId 5 and
            // coacheeId 9 give "userId=5,9". Topic, event, coaches and coachees are embedded in
            // the response.
            librariesUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/sessions?&userId=" + this.params.get("coachId") + "," + this.params.get("coacheeId")
            + "&start="+ this.params.get("startTime")+"&end="+ this.params.get("endTime")+"&embed=topic,event,coaches,coachees";
        } else {
            librariesUrl = AppUtils.baseUrl + String.valueOf(this.params.get("serviceURL"));
        }

        return HttpHelper.INSTANCE.doGetRequest(librariesUrl,true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
