/*
 * Requests the authenticator-app and email method statuses with a GET to the path stored under
 * params key "serviceURL", appended to AppUtils.baseUrl.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class FetchMethodStatusTask extends HttpHelper.JsonCallbackTask {

    /**
     * The caller's map is copied, so later changes to it do not affect a task that has already
     * been created.
     */
    private final HashMap params = new HashMap();

    public FetchMethodStatusTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        // If params has no "serviceURL" entry, string concatenation puts the word null into the
        // path.
        String url = AppUtils.baseUrl + params.get("serviceURL") + "?fields=authenticatorAppMethodStatus,emailMethodStatus";
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
