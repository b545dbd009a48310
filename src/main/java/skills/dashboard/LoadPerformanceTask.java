/*
 * Fetches the performance dashboard for one academy with a background JSON POST. The caller's
 * filter map is flattened into the body together with a paging offset. The response string goes to
 * the ResponseCallback through HttpHelper.JsonCallbackTask.
 */
package skills.dashboard;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPerformanceTask extends HttpHelper.JsonCallbackTask {

    private long acadId;
    private HashMap filters;
    private int offset;

    public LoadPerformanceTask(long acadId, HashMap filters, int offset, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.offset = offset;
        this.filters = filters;

    }

    /**
     * Each filter entry becomes a top-level key in the body, so a filter named acadId or range
     * replaces the value put above it. offset is put last, so it always wins. The loop runs over a
     * copy of the map. Example: filters {jobId: "5"} with offset 0 give {acadId, range: "", jobId:
     * "5", offset: 0}.
     */
    private JSONObject buildRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("acadId", acadId);
            // range is always sent as an empty string.
            obj.put("range", "");

            HashMap<String, String> cloned = new HashMap<>(filters);

            Iterator it = cloned.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                obj.put((String) pair.getKey(), pair.getValue());
            }

            obj.put("offset", offset);

        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return obj;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Only the action and page are in the query string; the filters and offset travel in the
        // body.
        String url = AppUtils.baseUrl + "ajax/userDashboard/actions.php?action=getMain&page=performance";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildRequestBody().toString(), true);
    }
}
