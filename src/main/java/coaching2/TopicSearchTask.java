/*
 * Searches the academy's coaching topics through a GET request and passes the reply to the
 * callback given at construction. The constructor copies the parameter map, and runInBackground
 * builds the query from that copy unless a serviceURL entry replaces it.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class TopicSearchTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public TopicSearchTask(HashMap params,
                           HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... params) {
        String librariesUrl;
        // A serviceURL entry whose string form is non-empty is requested as a path under
        // AppUtils.baseUrl instead of the built query.
        if (String.valueOf(this.params.get("serviceURL")).isEmpty()) {
            long academyId = Application_Pelviria.getInstance().getAcademy().getId();
            // type and search are always appended as they stand; for example type 1 and search
            // "abc" give "fields=id,title&type=1&search=abc".
            librariesUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/topics?fields=id,title&type=" + this.params.get("type") + "&search=" + this.params.get("search");
        } else {
            librariesUrl = AppUtils.baseUrl + String.valueOf(this.params.get("serviceURL"));
        }

        return HttpHelper.INSTANCE.doGetRequest(librariesUrl,true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
