/*
 * Asks the server to approve one review. doInBackground posts the acadId, instance, review, role
 * and user ids as JSON to the approveReview action and returns the raw response body.
 * onPostExecute, on the UI thread, passes that body unparsed to ApproveReviewListener.onSuccess
 * when it is non-null and calls onFailure otherwise; a cancelled task reports only onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveReviewTask extends AsyncTask {

    private final ApproveReviewListener listener;
    private int acadId, instanceId, reviewId;
    private long userId;
    private String roleId;

    public ApproveReviewTask(ApproveReviewListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.instanceId = instanceId;
        this.reviewId   = reviewId;
        this.roleId     = roleId;
        this.userId     = userId;
    }

    /**
     * A null roleId removes the role_id key from the object, so the body then omits it.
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
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=approveReview&page=performance";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
    }

    protected void deliverResult(String resource) {
        super.onPostExecute(resource);
        try {
            // Any non-null body counts as success, including one carrying a server-side error, so
            // callers must inspect the string themselves. An exception from onSuccess falls
            // through to onFailure.
            if (resource != null) listener.onSuccess(ApproveReviewTask.this, resource);
            else                  listener.onFailure(ApproveReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(ApproveReviewTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(ApproveReviewTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((String) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
