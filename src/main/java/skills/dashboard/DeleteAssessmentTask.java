/*
 * Deletes one assessment of a skill for the current user with a background JSON POST, and passes
 * the response string to the ResponseCallback through HttpHelper.JsonCallbackTask. The constructor
 * stores the tab, type and ids. doInBackground builds the body when the task runs, using those
 * values plus the academy and user ids held by the application singleton.
 */
package skills.dashboard;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAssessmentTask extends HttpHelper.JsonCallbackTask {

    private String tab;
    private String type;
    private long skillId;
    private long assessmentId;

    public DeleteAssessmentTask(String tab, String type, long skillId, long assessmentId, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.type = type;
        this.tab = tab;
        this.skillId = skillId;
        this.assessmentId = assessmentId;
    }

    /**
     * A JSONException is only logged, so the request still sends the object with whatever keys
     * were put before the failure. The self flag is always 1.
     */
    private JSONObject buildRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tab", tab);
            obj.put("type", type);
            obj.put("acadId", Application_Pelviria.getInstance().getAcademy().getId());
            obj.put("userId", Application_Pelviria.getInstance().getCurrentUserId());
            obj.put("skillId", skillId);
            obj.put("assessmentId", assessmentId);
            obj.put("self", 1);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return obj;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The action and page are fixed in the query string, while every request value travels in
        // the JSON body.
        String url = AppUtils.baseUrl + "talentManagement/ajax/manual.php?action=deleteAssessment&page=dashboard";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildRequestBody().toString(), true);
    }
}
