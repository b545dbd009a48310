/*
 * Saves the rating and review text for one performance area within a review. The constructor
 * captures the area, profile, review and user ids along with the rating, text and view.
 * doInBackground posts them as JSON to the savePerformanceArea action and reads the reply with
 * ReviewResponse.parse. onPostExecute runs on the UI thread and reports the response to
 * SavePerformanceAreaListener.onSuccess, or null to onFailure; cancellation reports only
 * onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePerformanceAreaTask extends AsyncTask {

    private final SavePerformanceAreaListener listener;
    private int acadId, areaId, instanceId, profileId, reviewId;
    private String roleId, view, rating, review;
    private long userId;

    /**
     * Parameter order is not field order: rating and review, both Strings, precede reviewId.
     * Swapping them still compiles but sends each value under the other key.
     */
    public SavePerformanceAreaTask(SavePerformanceAreaListener listener, int acadId, int areaId, int instanceId, int profileId, String rating, String review, int reviewId, String roleId, long userId, String view) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.areaId     = areaId;
        this.instanceId = instanceId;
        this.profileId  = profileId;
        this.rating     = rating;
        this.review     = review;
        this.reviewId   = reviewId;
        this.roleId     = roleId;
        this.userId     = userId;
        this.view       = view;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", acadId);
            params.put("area_id", areaId);
            params.put("instance_id",  instanceId);
            params.put("profile_id",   profileId);
            params.put("rating", rating);
            params.put("review", review);
            params.put("reviewId",   reviewId);
            params.put("role_id",    roleId);
            params.put("user_id",    userId);
            params.put("view",       view);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    /**
     * A null or non-JSON body parses to null and ends in onFailure. Any parsed body, whatever its
     * status (0 when absent), ends in onSuccess.
     */
    protected ReviewResponse postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=savePerformanceArea&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        return ReviewResponse.parse(result);
    }

    protected void deliverResult(ReviewResponse resource) {
        super.onPostExecute(resource);
        try {
            // An exception from onSuccess is caught and reported as onFailure with null.
            if (resource != null) listener.onSuccess(SavePerformanceAreaTask.this, resource);
            else                  listener.onFailure(SavePerformanceAreaTask.this, null);
        } catch (Exception e) {
            listener.onFailure(SavePerformanceAreaTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(SavePerformanceAreaTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((ReviewResponse) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
