/*
 * Deletes a goal with a form POST sent from an AsyncTask. A non-empty response is parsed into a
 * DeleteGoalResult, which is pushed to a MutableLiveData on the main thread. The same LiveData
 * receives null when the response is empty, when a NullPointerException occurs, or when the task
 * is cancelled.
 */
package goals.network;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class DeleteGoalTask extends AsyncTask<String, Void, DeleteGoalResult> {

    private MutableLiveData callback;
    private HashMap params;
    private long goalId;
    private String viewType;

    public DeleteGoalTask(MutableLiveData callback, String viewType, long goalId) {
        this.params = new HashMap();
        this.callback = callback;
        this.goalId = goalId;
        this.viewType = viewType;
    }

    /**
     * The varargs are unused; goalId, viewType and the academy id form the request. viewType is
     * sent exactly as given.
     */
    protected DeleteGoalResult deleteGoal(String... args) {
        try {
            int academyId = Application_Pelviria.getInstance().getAcademy().getId();
            String response;

            String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=deleteGoal&page=goal";
            params.put("viewType", this.viewType);
            params.put("goalId", String.valueOf(this.goalId));
            params.put("acadId", String.valueOf(academyId));

            response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
            // Only a non-null, non-empty body is parsed; otherwise the result is null.
            if (response != null && !response.equalsIgnoreCase("")) {
                return DeleteGoalResult.parse(response);
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Called from onPostExecute on the main thread, as setValue needs.
     */
    protected void deliverResult(DeleteGoalResult result) {
        super.onPostExecute(result);
        callback.setValue(result);
    }


    @Override
    protected DeleteGoalResult doInBackground(String... params) {
        return deleteGoal(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.setValue(null);
    }

    protected void onPostExecute(DeleteGoalResult result) {
        deliverResult(result);
    }

}
