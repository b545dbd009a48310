/*
 * Background request for mention suggestions. The wall name, id and query text from the
 * constructor are packed into a JSON body and posted to the wall endpoint's getMentions action,
 * and the response string is returned as the task's result.
 */
package app.stream;

import org.json.JSONException;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class GetMentionsTask extends HttpHelper.JsonCallbackTask {

    private String query;
    private String wall;
    private long theId;

    public GetMentionsTask(String aWall, String aQuery, long aTheId, HttpHelper.ResponseCallback callback) {
        super(callback);
        wall = aWall;
        query = aQuery;
        theId = aTheId;
    }

    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("wall", wall);
            json.put("theId", theId);
            json.put("query", query);
        } catch (JSONException je) {
            AppUtils.logException(je);
        }
        return json;
    }

    @Override
    protected String runInBackground(Void... params) {
        super.runInBackground(params);
        String url = AppUtils.baseUrl + "stream/wall.php?type=getMentions";
        // The body is sent as JSON, so the form-parameter map argument is null.
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildJson().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
