package academy.skills;

import org.json.JSONObject;

/**
 * A skill group, whose skills GroupSkillsTask loads by its id.
 */
public class Group {
	private long id;

	/** A missing id becomes 0. */
	public static Group parse(JSONObject json) {
		Group group = new Group();
		group.id = json.optLong("id", 0);
		return group;
	}

	public long getId() {
		return id;
	}
}
