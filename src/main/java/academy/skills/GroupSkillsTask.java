/*
 * Fetches the skills of one group in an academy by POSTing a JSON body. runInBackground calls
 * buildParams, so the body is built during the background step from the constructor values.
 * onPreExecute adds nothing to the base class.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSkillsTask extends HttpHelper.JsonCallbackTask {
	private int academyId;
	private long groupId;

	public GroupSkillsTask(int academyId, long groupId, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.groupId = groupId;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		String url = AppUtils.baseUrl + "talentManagement/ajax/actions.php?action=getGroupSkills&page=skills";

		return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Beside the academy and group ids, the body always carries assign=1 and page "skills". If a
	 * JSONException occurs, it is logged and the partly filled object is still sent.
	 */
	private JSONObject buildParams() {
		JSONObject params = new JSONObject();

		try {
			params.put("acadId", academyId);
			params.put("assign", 1);
			params.put("groupId", groupId);
			params.put("page", "skills");

		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		return params;
	}
}
