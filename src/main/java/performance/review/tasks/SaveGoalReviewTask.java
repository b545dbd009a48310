/*
 * Saves the rating and written review of one goal within a review. The constructor captures the
 * goal, profile, review and user ids along with the rating, review text and view. doInBackground
 * posts them as JSON to the saveGoalReview action and wraps the reply with ReviewResponse.parse.
 * onPostExecute, on the UI thread, reports the response to SaveGoalReviewListener.onSuccess or
 * onFailure; a cancelled task reports only onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGoalReviewTask extends AsyncTask {

    private final SaveGoalReviewListener listener;
    private int acadId, goalId, instanceId, profileId, reviewId;
    private String roleId, view, rating, review;
	private long userId;

    /**
     * Argument order differs from field order: rating and review come before reviewId, and userId
     * before view. Swapping the two adjacent Strings still compiles but sends each value under the
     * other key.
     */
    public SaveGoalReviewTask(SaveGoalReviewListener listener, int acadId, int goalId, int instanceId, int profileId, String rating, String review, int reviewId, String roleId, long userId, String view) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.goalId     = goalId;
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
            params.put("goal_id", goalId);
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
     * ReviewResponse.parse returns null for a null or non-JSON body, which deliverResult turns
     * into onFailure. A parsed response with any status, including 0 when status is missing,
     * counts as success.
     */
    protected ReviewResponse postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=saveGoalReview&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        return ReviewResponse.parse(result);
    }

    protected void deliverResult(ReviewResponse resource) {
        super.onPostExecute(resource);
        try {
            // An exception from onSuccess is reported through onFailure with null.
            if (resource != null) listener.onSuccess(SaveGoalReviewTask.this, resource);
            else                  listener.onFailure(SaveGoalReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(SaveGoalReviewTask.this, null);
        }
    }

	@Override
	protected Object doInBackground(Object[] strings) {
		return postRequest();
	}

	@Override
    protected void onCancelled(){
        listener.onCancelled(SaveGoalReviewTask.this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object res) { deliverResult((ReviewResponse) res); }

	@Override
	protected void onPreExecute(){
        super.onPreExecute();
    }
}
