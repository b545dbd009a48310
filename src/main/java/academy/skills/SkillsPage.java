/*
 * Holds one page of skills read from a response shaped as data.skills.data, plus a more flag
 * saying whether another page follows. Each entry becomes a Skill through Skill.parse.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsPage {
	private ArrayList skills = new ArrayList();
	private boolean more;

	/**
	 * A missing level or wrong type is logged and leaves the defaults: an empty list and more set
	 * to false. The list is only replaced once every entry has parsed. A missing "more" gives
	 * false.
	 */
	public static SkillsPage parse(JSONObject json) {
		SkillsPage response = new SkillsPage();

		try {
			JSONObject data = json.getJSONObject("data");
			JSONObject page = data.getJSONObject("skills");
			JSONArray list = page.getJSONArray("data");
			ArrayList items = new ArrayList();
			for (int i = 0; i < list.length(); i++) {
				JSONObject skillJson = list.getJSONObject(i);
				Skill item = Skill.parse(skillJson);
				items.add(item);
			}
			response.setSkills(items);
			response.setMore(page.optBoolean("more", false));
		} catch (Exception e) {
			AppUtils.logException(e);
		}


		return response;
	}

	public ArrayList getSkills() {
		return skills;
	}

	public boolean hasMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public void setSkills(ArrayList skills) {
		this.skills = skills;
	}
}
