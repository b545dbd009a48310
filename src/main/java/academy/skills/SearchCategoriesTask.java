/*
 * Fetches academy skill categories by GET. When a path is given and the search text is empty, it
 * requests that path against the base URL. Otherwise it builds a category search URL that asks for
 * the name field and metadata.
 */
package academy.skills;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class SearchCategoriesTask extends HttpHelper.JsonCallbackTask {
	private int academyId;
	private String search;
	private String path;

	public SearchCategoriesTask(int academyId, String search, String path, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.search = search;
		this.path = path;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		String url;

		// This is true only when nullIfEmpty(path) is non-null and search is empty. substring(1)
		// drops the first character of path, for example "/next" becomes "next". When path yields
		// null, search is not checked here.
		if (!(AppUtils.nullIfEmpty(path) == null || !search.isEmpty())) {
			url = AppUtils.baseUrl + path.substring(1);
		}
		else
			url = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/talent-skill-academy-categories?fields=name&search=" + Uri.encode(search) + "&metadata=true";


		return HttpHelper.INSTANCE.doGetRequest(url, true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
