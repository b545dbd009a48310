/*
 * Holds a flat, unpaged list of skills read from data.skills, where each entry becomes a Skill
 * through Skill.parse.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsResult {
	private ArrayList skills = new ArrayList();

	/**
	 * On any parse error the exception is logged and the result keeps its empty list. Unlike
	 * SkillsPage, there is no more flag.
	 */
	public static SkillsResult parse(JSONObject json) {
		SkillsResult result = new SkillsResult();

		try {
			JSONObject data = json.getJSONObject("data");
			JSONArray list = data.getJSONArray("skills");
			ArrayList items = new ArrayList();
			for (int i = 0; i < list.length(); i++) {
				JSONObject skillJson = list.getJSONObject(i);
				Skill skill = Skill.parse(skillJson);
				items.add(skill);
			}
			result.setSkills(items);
		} catch (Exception e) {
			AppUtils.logException(e);
		}


		return result;
	}

	public ArrayList getSkills() {
		return skills;
	}

	public void setSkills(ArrayList skills) {
		this.skills = skills;
	}
}
