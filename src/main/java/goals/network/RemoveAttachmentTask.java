/*
 * Removes a file or link attached to a goal by sending a form POST from an AsyncTask. The raw
 * response string, not parsed, is delivered to a MutableLiveData on the main thread. The
 * attachment type chooses the server action and tab; the goal, academy and attachment ids are sent
 * with it. The LiveData gets null for an empty response, a NullPointerException, or cancellation.
 */
package goals.network;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class RemoveAttachmentTask extends AsyncTask<String, Void, String> {

    private MutableLiveData callback;
    private HashMap params;
    private long goalId;
    private String type;
    private String attachedId;

    public RemoveAttachmentTask(MutableLiveData callback, String type, long goalId, String attachedId) {
        this.params = new HashMap();
        this.callback = callback;
        this.goalId = goalId;
        this.type = type;
        this.attachedId = attachedId;
    }

    protected String removeAttachment(String... upload) {
        try {
            int academyId = Application_Pelviria.getInstance().getAcademy().getId();
            String response;

            // The URL ends in a bare question mark; the action travels in the form body.
            String url = AppUtils.baseUrl + "ajax/goals/actions.php?";

            // edit_files maps to removeAttachedFile and the files tab, and edit_links maps to
            // removeAttachedLink and the links tab. Any other type adds neither field. A null type
            // makes the String switch throw a NullPointerException, which the catch turns into a
            // null result.
            switch (type) {
                case "edit_files":
                    this.params.put("action", "removeAttachedFile");
                    this.params.put("tab", "files");
                    break;
                case "edit_links":
                    this.params.put("action", "removeAttachedLink");
                    this.params.put("tab", "links");
                    break;
            }

            this.params.put("page", "dashboard");
            this.params.put("goalId", String.valueOf(this.goalId));
            this.params.put("acadId", String.valueOf(academyId));
            this.params.put("attachedId", this.attachedId);


            response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
            // The body is returned unparsed; only a null or empty body becomes null.
            if (response != null && !response.equalsIgnoreCase("")) {
                return response;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Called from onPostExecute on the main thread, where setValue is allowed.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.setValue(result);
    }


    @Override
    protected String doInBackground(String... params) {
        return removeAttachment(params);
    }

    @Override
    protected void onCancelled() {
        // Cancellation also publishes null.
        super.onCancelled();
        callback.setValue(null);
    }

    protected void onPostExecute(String result) {
        deliverResult(result);
    }

}
