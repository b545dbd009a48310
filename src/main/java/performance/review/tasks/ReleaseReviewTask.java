/*
 * Releases one review through the releaseReview action. The constructor stores the ids,
 * doInBackground posts them as JSON built by buildParams, and the raw response string becomes the
 * result. onPostExecute runs on the UI thread and hands that string unparsed to
 * ReleaseReviewListener.onSuccess, or calls onFailure when it is null. A cancelled task skips both
 * and reports onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseReviewTask extends AsyncTask {

    private final ReleaseReviewListener listener;
    private int acadId, instanceId, reviewId;
    private long userId;
    private String roleId;

    public ReleaseReviewTask(ReleaseReviewListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.instanceId = instanceId;
        this.reviewId   = reviewId;
        this.roleId     = roleId;
        this.userId     = userId;
    }

    /**
     * If a put throws JSONException, the rest are skipped and the partial object is still returned
     * and posted. A null roleId leaves role_id out.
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
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=releaseReview&page=performance";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
    }

    protected void deliverResult(String resource) {
        super.onPostExecute(resource);
        try {
            // A non-null body counts as success even if it reports an error, so listeners must
            // read it. An exception from onSuccess is turned into onFailure with null.
            if (resource != null) listener.onSuccess(ReleaseReviewTask.this, resource);
            else                  listener.onFailure(ReleaseReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(ReleaseReviewTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(ReleaseReviewTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((String) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
