/*
 * Runs one GET for a list's available filters on an AsyncTask and hands the raw response text to
 * SearchCallback.onFiltersLoaded on the main thread. The URL carries type, search and category_id
 * as given. The longer constructor adds an encoded q parameter and one parameter for each filter
 * entry.
 */
package filters;

import android.net.Uri;
import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.Collections;
import java.util.Map;

/**
 * Loads the filters that a list of the given type (events, skills, ...) offers, in search mode
 * (search "1") or not, for a category (its id, or "").
 */
public class ElementsTask extends AsyncTask<Void, Void, String> {

    private final String type;
    private final SearchCallback callback;
    private final String search;
    private final String categoryId;
    /**
     * Both stay null with the short constructor, and extraParams then adds nothing.
     */
    private Map<String, String> filters;
    private String query;

    public ElementsTask(String type, SearchCallback callback, String search, String categoryId) {
        this.type = type;
        this.callback = callback;
        this.search = search;
        this.categoryId = categoryId;
    }

    /** Also sends the list's current filter values and search text. */
    public ElementsTask(String type, SearchCallback callback, String search, String categoryId, Map<String, String> filters, String query) {
        this(type, callback, search, categoryId);
        this.filters = filters;
        this.query = query;
    }

    @Override
    protected String doInBackground(Void... params) {
        // type, search and categoryId are not encoded here, so they must already be valid in a
        // query string.
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "library/ajax/v2/get_filters.php?type=" + type
                + "&search=" + search + "&category_id=" + categoryId + extraParams(), true);
    }

    private String extraParams() {
        // Uri.encode percent-encodes the text, so the query "a b" becomes &q=a%20b.
        StringBuilder params = new StringBuilder(query == null ? "" : "&q=" + Uri.encode(query));
        // Each filter becomes &key=value; only the value is encoded, and the key goes in
        // unchanged.
        for (Map.Entry<String, String> filter : filters == null ? Collections.<Map.Entry<String, String>>emptySet() : filters.entrySet()) {
            params.append('&').append(filter.getKey()).append('=').append(Uri.encode(filter.getValue()));
        }
        return params.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // result is whatever doGetRequest returned, passed on without any check.
        callback.onFiltersLoaded(result);
    }
}
