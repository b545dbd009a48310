/*
 * Saves a skills review: a list of skill ratings plus review text for one profile within a review.
 * buildParams turns each SkillRating in the skills list into an {id, name, value} object inside a
 * JSON array and adds the ids, text and view. doInBackground posts the result to the
 * savePerformanceSkillsReview action and parses the reply with ReviewResponse.parse.
 * onPostExecute, on the UI thread, reports it to SavePerformanceSkillsReviewListener, and a
 * cancelled task reports only onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skills.SkillRating;

public class SavePerformanceSkillsReviewTask extends AsyncTask {

    private final SavePerformanceSkillsReviewListener listener;
    private int acadId, instanceId, profileId, reviewId;
    private String roleId, view, review;
    private long userId;
    /**
     * Raw list whose elements must all be SkillRating, since buildParams casts each one. It must
     * not be null, because its size is read.
     */
    private ArrayList skills;

    public SavePerformanceSkillsReviewTask(SavePerformanceSkillsReviewListener listener, int acadId, int instanceId, int profileId, String review, int reviewId, String roleId, long userId, String view, ArrayList skills) {
        this.listener   = listener;
        this.acadId     = acadId;
        this.instanceId = instanceId;
        this.profileId  = profileId;
        this.review     = review;
        this.reviewId   = reviewId;
        this.roleId     = roleId;
        this.userId     = userId;
        this.view       = view;
        this.skills     = skills;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        JSONArray skillsJSON = new JSONArray();
        // An empty list sends an empty skills array. A JSONException for one skill drops only that
        // entry, and the loop goes on with the next.
        for(int i = 0; i < skills.size(); i++){
            JSONObject skillJSON = new JSONObject();
            try {
                // Each id must be a numeric string: Integer.parseInt turns "12" into 12. Any other
                // text throws NumberFormatException, which this catch does not handle, so the
                // exception leaves doInBackground.
                skillJSON.put("id", Integer.parseInt(((SkillRating) skills.get(i)).getId()));
                skillJSON.put("name", ((SkillRating) skills.get(i)).getName());
                skillJSON.put("value", ((SkillRating) skills.get(i)).getValue());
                skillsJSON.put(skillJSON);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        try {
            params.put("acadId", acadId);
            params.put("instance_id",  instanceId);
            params.put("profile_id",   profileId);
            params.put("review",       review);
            params.put("reviewId",   reviewId);
            params.put("skills",    skillsJSON);
            params.put("role_id",    roleId);
            params.put("user_id",    userId);
            params.put("view",       view);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected ReviewResponse postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=savePerformanceSkillsReview&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        return ReviewResponse.parse(result);
    }

    protected void deliverResult(ReviewResponse resource) {
        super.onPostExecute(resource);
        // Null from ReviewResponse.parse becomes onFailure, as does an exception thrown by
        // onSuccess.
        try {
            if (resource != null) listener.onSuccess(SavePerformanceSkillsReviewTask.this, resource);
            else                  listener.onFailure(SavePerformanceSkillsReviewTask.this, null);
        } catch (Exception e) {
            listener.onFailure(SavePerformanceSkillsReviewTask.this, null);
        }
    }

	@Override
	protected Object doInBackground(Object[] strings) {
		return postRequest();
	}

	@Override
    protected void onCancelled(){
        listener.onCancelled(SavePerformanceSkillsReviewTask.this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object res) { deliverResult((ReviewResponse) res); }

	@Override
	protected void onPreExecute(){
        super.onPreExecute();
    }
}
