/*
 * Sends a disapproval for one review. doInBackground serialises the acadId, instance, review, role
 * and user ids with buildParams, posts them to the disapproveReview action and returns the
 * response body as a plain string. On the UI thread, onPostExecute forwards a non-null body to
 * DisapproveReviewListener.onSuccess without parsing it and calls onFailure for null. If the task
 * is cancelled, only onCancelled is reported.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DisapproveReviewTask extends AsyncTask {

    private final DisapproveReviewListener listener;
    private int acadId, instanceId, reviewId;
    private long userId;
    private String roleId;

    public DisapproveReviewTask(DisapproveReviewListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.instanceId = instanceId;
        this.reviewId   = reviewId;
        this.roleId     = roleId;
        this.userId     = userId;
    }

    /**
     * Keys mix camelCase (acadId, reviewId) and snake_case (instance_id, role_id, user_id). A null
     * roleId drops role_id, since JSONObject.put removes a key given null.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId",      acadId);
            params.put("instance_id", instanceId);
            params.put("reviewId",    reviewId);
            params.put("role_id",     roleId);
            params.put("user_id",     userId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected String postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=disapproveReview&page=performance";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
    }

    protected void deliverResult(String resource) {
        super.onPostExecute(resource);
        try {
            // Success means only that a body came back, whatever it says. A null body, or an
            // exception thrown inside onSuccess, leads to onFailure with null.
            if (resource != null) listener.onSuccess(DisapproveReviewTask.this, resource);
            else                  listener.onFailure(DisapproveReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(DisapproveReviewTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(DisapproveReviewTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((String) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
