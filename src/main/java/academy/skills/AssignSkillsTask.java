/*
 * Sends one form POST that assigns a list of skills to a list of members in an academy.
 * onPreExecute fills the shared params map before the background step runs, and runInBackground
 * posts that map as form data and returns the response text. The two steps must run in that order.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import members.Member;

public class AssignSkillsTask extends HttpHelper.JsonCallbackTask {
	private int academyId;
	private ArrayList items;
	private ArrayList members;
	/**
	 * Filled only in onPreExecute and read in runInBackground, so its contents depend on that call
	 * order.
	 */
	private HashMap params = new HashMap();

	public AssignSkillsTask(int academyId, ArrayList items, ArrayList members, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.items = items;
		this.members = members;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";

		return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		params.put("academyId", String.valueOf(academyId));
		params.put("type", "skills");
		// The repeat interval is fixed at 1 and priority is always sent as "false".
		params.put("interval", String.valueOf(1));
		params.put("priority", Boolean.toString(false));

		// Each list becomes an array of string ids under an array-style key. items must hold only
		// Skill objects and members only Member objects, or the cast throws ClassCastException. An
		// empty list sends an empty array.
		String[] itemIds = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			Skill item = (Skill) items.get(i);
			itemIds[i] = String.valueOf(item.getId());
		}
		params.put("items[]", itemIds);

		String[] memberIds = new String[members.size()];
		for (int i = 0; i < members.size(); i++) {
			Member item = (Member) members.get(i);
			memberIds[i] = String.valueOf(item.getId());
		}
		params.put("members[]", memberIds);
	}
}
