package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * Sends a POST without a body to AppUtils.baseUrl plus the "serviceURL" entry, as
 * MapParamsPostTask does.
 */
public class ApplyParamsTask extends HttpHelper.JsonCallbackTask {

    private final HashMap params = new HashMap();

    public ApplyParamsTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + (String) params.get("serviceURL"), true);
    }
}
