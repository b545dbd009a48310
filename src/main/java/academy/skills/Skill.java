package academy.skills;

import org.json.JSONObject;

/**
 * A skill of the academy, sent by its id when assigned or unassigned.
 */
public class Skill {
	private long id;

	public Skill(long id) {
		this.id = id;
	}

	/** A missing id becomes 0. */
	public static Skill parse(JSONObject json) {
		return new Skill(json.optLong("id", 0));
	}

	public long getId() {
		return id;
	}
}
