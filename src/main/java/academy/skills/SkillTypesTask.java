/*
 * Searches an academy's skill types by GET, using the search text given to the constructor. The
 * request asks only for the id and title fields plus metadata. onPreExecute adds nothing to the
 * base class.
 */
package academy.skills;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class SkillTypesTask extends HttpHelper.JsonCallbackTask {
	private int academyId;
	private String search;

	public SkillTypesTask(int academyId, String search, HttpHelper.ResponseCallback callback) {
		super(callback);
		this.academyId = academyId;
		this.search = search;
	}

	@Override
	protected String runInBackground(Void... voids) {
		super.runInBackground(voids);
		// search is URI-encoded into the query; only id and title fields are requested, with
		// metadata.
		String url = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/skill-types?fields=id,title&search=" + Uri.encode(search)+"&metadata=true";

		return HttpHelper.INSTANCE.doGetRequest(url, true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
