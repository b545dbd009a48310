/*
 * Requests a page of skills that can be connected by POSTing a JSON body. The body holds the
 * academy, search text, offset and academy category, plus sort and category options taken from the
 * filters map. buildParams works on a copy of filters, so removing the keys it uses leaves the
 * caller's map unchanged.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillsToConnectTask extends HttpHelper.JsonCallbackTask {
	private int academyId;
	private HashMap filters;
	private String search;
	private int offset;
	private long academyCategoryId;

	public SkillsToConnectTask(int academyId, String search, int offset, long academyCategoryId, HashMap filters, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.offset = offset;
		this.search = search;
		this.filters = filters;
		this.academyCategoryId = academyCategoryId;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		String url = AppUtils.baseUrl + "talentManagement/ajax/actions.php?action=getSkillsToConnect&page=skills";

		return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private JSONObject buildParams() {
		JSONObject params = new JSONObject();

		try {
			// filters must not be null, because putAll would then throw NullPointerException,
			// which this catch for JSONException does not handle. Keys other than "sort" and
			// "filter" are not sent.
			HashMap myFilters = new HashMap();
			myFilters.putAll(filters);
			params.put("assign", 1);
			params.put("page", "skills");
			params.put("acadId", academyId);
			params.put("search", search);

			JSONObject sort = new JSONObject();
			// Sorting is always by name. asc is set only when a "sort" entry exists, and is true
			// when its value equals "asc" in any case, so "DESC" gives false. That value must be a
			// String or the cast throws.
			sort.put("by", "name");
			if (myFilters.containsKey("sort")) {
				sort.put("asc", "asc".equalsIgnoreCase((String) myFilters.get("sort")));
				myFilters.remove("sort");
			}
			params.put("sort", sort);

			if (myFilters.containsKey("filter")) {
				// The "filter" value is passed through unchanged as category_id. Without that key,
				// category_id is left out.
				params.put("category_id", myFilters.get("filter"));
				myFilters.remove("filter");
			}

			params.put("offset", offset);
			params.put("academy_category_id", academyCategoryId);

		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		return params;
	}
}
