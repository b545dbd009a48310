/*
 * Requests performance data for one filter entry with a background JSON POST. It sends the academy
 * id, grouping type, tab and a parent id supplied by the caller, and the response string goes to
 * the ResponseCallback through HttpHelper.JsonCallbackTask.
 */
package skills.dashboard;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillPerformanceTask extends HttpHelper.JsonCallbackTask {

    private long acadId;
    private String filterType;
    private String filterTab;
    private long filterId;

    public SkillPerformanceTask(long acadId, String filterType, String filterTab, long filterId, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.filterType = filterType;
        this.filterTab = filterTab;
        this.filterId = filterId;
    }

    /**
     * filterType and filterTab are sent under the keys type and tab, and filterId under parentId.
     * A JSONException is only logged, so the object built so far is still sent.
     */
    private JSONObject buildRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("acadId", acadId);
            obj.put("type", filterType);
            obj.put("tab", filterTab);
            obj.put("parentId", filterId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return obj;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "ajax/userDashboard/actions.php?action=getSkillPerformance&page=dashboard";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildRequestBody().toString(), true);
    }
}
