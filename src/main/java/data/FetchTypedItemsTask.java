/*
 * Fetches typed items with a GET on AppUtils.baseUrl plus the "serviceURL" entry and returns the
 * reply text from runInBackground.
 */
package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * GETs AppUtils.baseUrl plus the "serviceURL" entry.
 */
public class FetchTypedItemsTask extends HttpHelper.JsonCallbackTask {

    private final HashMap params = new HashMap();

    public FetchTypedItemsTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        // The entries are copied, so the caller may reuse or clear its map once the task is built.
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        // A missing "serviceURL" key appends "null", and no slash is inserted after baseUrl.
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + (String) params.get("serviceURL"), true);
    }
}
