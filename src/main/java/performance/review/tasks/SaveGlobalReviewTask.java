/*
 * Saves the global rating of a review. The constructor captures the ids, the view and the rating,
 * buildParams serialises them, and doInBackground posts them to the saveGlobalReview action. The
 * response body goes through GlobalReviewResult.parse. onPostExecute, on the UI thread, reports a
 * non-null result to SaveGlobalReviewListener.onSuccess and null to onFailure; a cancelled task
 * reports only onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import globalreview.GlobalReviewResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGlobalReviewTask extends AsyncTask {

    private final SaveGlobalReviewListener listener;
    private int acadId, instanceId, reviewId;
    private long userId;
    /**
     * globalReview holds the constructor's rating argument and is sent under the globalReview key.
     */
    private String roleId, view, globalReview;

    public SaveGlobalReviewTask(SaveGlobalReviewListener listener, int acadId, int instanceId,
                                 int reviewId, String roleId, long userId, String view, String rating) {
        this.listener     = listener;
        this.acadId       = acadId;
        this.instanceId   = instanceId;
        this.reviewId     = reviewId;
        this.roleId       = roleId;
        this.userId       = userId;
        this.view         = view;
        this.globalReview = rating;
    }

    /**
     * A JSONException here abandons the remaining puts, so the body is sent with only the keys set
     * before it.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId",        acadId);
            params.put("instance_id",   instanceId);
            params.put("reviewId",      reviewId);
            params.put("role_id",       roleId);
            params.put("user_id",       userId);
            params.put("view",          view);
            params.put("globalReview",  globalReview);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected GlobalReviewResult postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=saveGlobalReview&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        return GlobalReviewResult.parse(result);
    }

    protected void deliverResult(GlobalReviewResult resource) {
        super.onPostExecute(resource);
        try {
            // Null from GlobalReviewResult.parse is reported as failure. An exception thrown by
            // onSuccess is caught and reported as failure too.
            if (resource != null) listener.onSuccess(SaveGlobalReviewTask.this, resource);
            else                  listener.onFailure(SaveGlobalReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(SaveGlobalReviewTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(SaveGlobalReviewTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((GlobalReviewResult) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
