/*
 * Searches the academy's coaching forms through a GET request and passes the reply to the callback
 * given at construction. The constructor copies the parameter map, and runInBackground builds the
 * query from that copy unless a serviceURL entry replaces it.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class FormSearchTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public FormSearchTask(HashMap params,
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
            // The presence of the withoutTopic key, whatever its value, picks the filter: with it
            // only withoutTopic is sent, without it topicIds is sent. For example search "abc" and
            // selectedTopicId 7 give "&search=abc&topicIds=7".
            librariesUrl = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId + "/forms?fields=id,title&types=1&search=" + this.params.get("search") + (this.params.containsKey("withoutTopic") ? "&withoutTopic=" + this.params.get("withoutTopic") : "") + (!this.params.containsKey("withoutTopic") ? "&topicIds=" + this.params.get("selectedTopicId") : "");
        } else {
            librariesUrl = AppUtils.baseUrl + String.valueOf(this.params.get("serviceURL"));
        }

        return HttpHelper.INSTANCE.doGetRequest(librariesUrl,true);
    }
}
