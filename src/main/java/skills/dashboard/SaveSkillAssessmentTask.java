/*
 * Saves a new self-assessment score with notes for one skill using a background JSON POST, and
 * passes the response string to the ResponseCallback through HttpHelper.JsonCallbackTask. The
 * constructor stores the request values. doInBackground builds the body when the task runs, adding
 * the academy and user ids from the application singleton.
 */
package skills.dashboard;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSkillAssessmentTask extends HttpHelper.JsonCallbackTask {

    private String tab;
    private String type;
    private long skillId;
    private int score;
    private String notes;

    public SaveSkillAssessmentTask(String tab, String type, long skillId, int score, String notes, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.type = type;
        this.tab = tab;
        this.skillId = skillId;
        this.score = score;
        this.notes = notes;
    }

    /**
     * A JSONException is only logged, so the partly filled body is still sent. self is always 1,
     * and datesId and assigned are always 0. With org.json, putting a null notes value removes the
     * notes key instead of sending null.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("tab", tab);
            body.put("type", type);
            body.put("acadId", Application_Pelviria.getInstance().getAcademy().getId());
            body.put("userId", Application_Pelviria.getInstance().getCurrentUserId());
            body.put("skillId", skillId);
            body.put("score", score);
            body.put("notes", notes);
            body.put("self", 1);
            body.put("datesId", 0);
            body.put("assigned", 0);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The action and page are fixed in the query string; all values go in the body.
        String url = AppUtils.baseUrl + "talentManagement/ajax/manual.php?action=newSkillAssessment_v2&page=dashboard";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildRequestBody().toString(), true);
    }
}
