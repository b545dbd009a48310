/*
 * Adds a link to a goal's attached links by sending a form POST from an AsyncTask background
 * thread. A non-empty response is parsed into an AddLinkResult. The flow is doInBackground, then
 * addLink, then onPostExecute, then deliverResult. The result, or null on failure or cancel, is
 * set on the MutableLiveData on the main thread.
 */
package goals.network;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class AddLinkTask extends AsyncTask<String, Void, AddLinkResult> {

    private MutableLiveData callback;
    private HashMap params;
    private long goalId;
    private String link;

    public AddLinkTask(MutableLiveData callback, String link, long goalId) {
        this.params = new HashMap();
        this.callback = callback;
        this.goalId = goalId;
        this.link = link;
    }

    /**
     * The varargs are ignored; every field comes from the constructor and the academy singleton. A
     * NullPointerException raised anywhere in the block, such as from a missing academy, is logged
     * and returns null.
     */
    protected AddLinkResult addLink(String... addLink) {
        try {
            int academyId = Application_Pelviria.getInstance().getAcademy().getId();
            String response;

            String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=addAttachedLink";
            params.put("page", "dashboard");
            params.put("tab", "links");
            params.put("link", this.link);
            params.put("goalId", String.valueOf(this.goalId));
            params.put("acadId", String.valueOf(academyId));

            response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
            // A null or empty body returns null instead of being parsed, so observers see the same
            // null as for an exception.
            if (response != null && !response.equalsIgnoreCase("")) {
                return AddLinkResult.parse(response);
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * This runs on the main thread, because onPostExecute calls it, and MutableLiveData.setValue
     * requires that thread.
     */
    protected void deliverResult(AddLinkResult result) {
        super.onPostExecute(result);
        callback.setValue(result);
    }


    @Override
    protected AddLinkResult doInBackground(String... params) {
        return addLink(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.setValue(null);
    }

    protected void onPostExecute(AddLinkResult result) {
        this.deliverResult(result);
    }

}
