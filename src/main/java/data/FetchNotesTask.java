package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * GETs AppUtils.baseUrl plus the "serviceURL" entry. The session's notes, as its _links.notes href names them.
 */
public class FetchNotesTask extends HttpHelper.JsonCallbackTask {

    private final HashMap params = new HashMap();

    public FetchNotesTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + (String) params.get("serviceURL"), true);
    }
}
