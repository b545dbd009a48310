/*
 * Requests one page of an academy's groups by POSTing a JSON body built from final constructor
 * fields. The search text filters the groups and the offset sets where the page starts.
 * onPreExecute adds nothing to the base class.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsTask extends HttpHelper.JsonCallbackTask {
	private final int academyId;
	private final int offset;
	private final String search;

	public GroupsTask(int academyId, String search, int offset, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.offset = offset;
		this.search = search;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		String url = AppUtils.baseUrl + "talentManagement/ajax/actions.php?action=getGroups&page=skills";

		return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private JSONObject buildParams() {
		JSONObject params = new JSONObject();

		try {
			params.put("acadId", academyId);
			params.put("assign", 1);
			params.put("offset", offset);
			params.put("page", "skills");
			// With org.json, putting a null search removes the key, so a null search is left out
			// of the body rather than sent as null.
			params.put("search", search);

		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		return params;
	}
}
