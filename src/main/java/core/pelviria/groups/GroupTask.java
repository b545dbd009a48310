package core.pelviria.groups;

import android.content.Context;
import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to mobile/groups.php (GET, action and parameters in the query), sent off the main
 * thread. Its answer is handled on the main thread: one with "error", none, or one that does not
 * parse is a failure, which by default shows the server's error or a generic one.
 */
abstract class GroupTask extends AsyncTask<Void, Void, JSONObject> {

    protected final Context context;
    private final String url;

    GroupTask(Context context, String query) {
        this.context = context;
        this.url = AppUtils.baseUrl + "mobile/groups.php?" + query;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String response = HttpHelper.INSTANCE.doGetRequest(url, true);
        try {
            return response == null || response.isEmpty() ? null : new JSONObject(response);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json != null && !json.has("error")) {
            try {
                onSuccess(json);
                return;
            } catch (JSONException e) {
                AppUtils.logException(e);
                json = null;
            }
        }
        onFailure(json);
    }

    protected abstract void onSuccess(JSONObject json) throws JSONException;

    /** json is the refusal, or null when nothing usable came back. */
    protected void onFailure(JSONObject json) {
        AppUtils.showMessage(context, json == null ? AppUtils.translate("Something went wrong. Please try again.") : json.optString("error"));
    }
}
