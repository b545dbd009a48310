/*
 * Serializable value object for one filter choice: an id and a display name. parse reads the name
 * from "name" for category filters or from "title" for type filters.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {
	private long id;
	private String name;

	public FilterOption() {}

	public FilterOption(long id) {
		this.id = id;
	}

	/**
	 * A missing id becomes 0. Any key other than the two known ones leaves name null. A null key
	 * throws inside the try, is logged, and the option is returned with only its id.
	 */
	public static FilterOption parse(JSONObject json, String key) {
		FilterOption response = new FilterOption();

		try {
			response.setId(json.optLong("id", 0));
			switch (key) {
				case "filterCategory":
					response.setName(json.optString("name", ""));
					break;
				case "filterType":
					response.setName(json.optString("title", ""));
					break;
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}


		return response;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
