/*
 * Runs one GET request for coachees of the current academy as a HttpHelper.JsonCallbackTask and
 * hands the response to the callback given at construction. The constructor snapshots the
 * parameter map, and runInBackground builds its URL from that snapshot.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CoacheeSearchTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    /**
     * Copies the entries into a new map, so later changes to the caller's map do not alter this
     * request; the copy is shallow.
     */
    public CoacheeSearchTask(HashMap params,
                             HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... params) {
        String librariesUrl;
        // A serviceURL entry whose string form is non-empty replaces the whole built query and is
        // requested as a path under AppUtils.baseUrl.
        if (String.valueOf(this.params.get("serviceURL")).isEmpty()) {
            long academyId = Application_Pelviria.getInstance().getAcademy().getId();
            // userSearch is appended only when its key exists; typeId, aboveId, unitId and jobId
            // are always appended as they stand in the map.
            librariesUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/users?fields=id,firstName,middleName,lastName,photoUrl&embed=sessionStatistics&statisticsType=2&userRole=2" +
                    (this.params.containsKey("userSearch") ? "&userSearch=" + this.params.get("userSearch") : "") +
                    "&typeId=" + this.params.get("typeId") + "&aboveId=" + this.params.get("aboveId") + "&unitId=" + this.params.get("unitId") + "&jobId=" + this.params.get("jobId") ;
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
