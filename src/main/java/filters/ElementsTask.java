package filters;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Loads the filters that a list of the given type (events, skills, ...) offers, in search mode
 * (search "1") or not, for a category (its id, or "").
 */
public class ElementsTask extends AsyncTask<Void, Void, String> {

    private final String type;
    private final SearchCallback callback;
    private final String search;
    private final String categoryId;

    public ElementsTask(String type, SearchCallback callback, String search, String categoryId) {
        this.type = type;
        this.callback = callback;
        this.search = search;
        this.categoryId = categoryId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "library/ajax/v2/get_filters.php?type=" + type
                + "&search=" + search + "&category_id=" + categoryId, true);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onFiltersLoaded(result);
    }
}
