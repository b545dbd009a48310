/*
 * Holds one page of groups read from a response shaped as data.groups.data, plus a more flag
 * saying whether another page follows. Each array entry becomes a Group through Group.parse.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsPage {
	private ArrayList groups = new ArrayList();
	private boolean more;

	/**
	 * A missing level or wrong type throws into the catch, which logs the error and returns the
	 * defaults: an empty list and more set to false. The list is only replaced after the whole
	 * array parses. A missing "more" also gives false.
	 */
	public static GroupsPage parse(JSONObject json) {
		GroupsPage response = new GroupsPage();

		try {
			JSONObject data = json.getJSONObject("data");
			JSONObject page = data.getJSONObject("groups");
			JSONArray list = page.getJSONArray("data");
			ArrayList items = new ArrayList();
			for (int i = 0; i < list.length(); i++) {
				JSONObject groupJson = list.getJSONObject(i);
				Group item = Group.parse(groupJson);
				items.add(item);
			}
			response.setGroups(items);

			boolean more = page.optBoolean("more", false);
			response.setMore(more);
		} catch (Exception e) {
			AppUtils.logException(e);
		}


		return response;
	}

	public ArrayList getGroups() {
		return groups;
	}

	public boolean hasMore() {
		return more;
	}

	public void setGroups(ArrayList groups) {
		this.groups = groups;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
