/*
 * Fetches the skill-assessment jobs for a review. doInBackground posts the acadId, instance,
 * review, role and user ids and the view as JSON to the getSkillAssessmentJobs action of the
 * mobile performanceReview endpoint rather than the ajax actions script. SkillAssessmentJobs.parse
 * turns the body into the result. onPostExecute, on the UI thread, hands a non-null result to
 * SkillAssessmentJobsListener.onSuccess and null to onFailure; a cancelled task reports only
 * onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import skills.SkillAssessmentJobs;

public class SkillAssessmentJobsTask extends AsyncTask {

    private final SkillAssessmentJobsListener listener;
    private int acadId, instanceId, reviewId;
    private long userId;
    private String roleId, view;

    public SkillAssessmentJobsTask(SkillAssessmentJobsListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.listener    = listener;
        this.acadId      = acadId;
        this.instanceId  = instanceId;
        this.reviewId    = reviewId;
        this.roleId      = roleId;
        this.userId      = userId;
        this.view        = view;
    }

    /**
     * The view value travels with the ids. A null view or roleId is left out of the body, because
     * JSONObject.put removes the key for a null value.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", acadId);
            params.put("instance_id",  instanceId);
            params.put("reviewId",   reviewId);
            params.put("role_id",    roleId);
            params.put("user_id",    userId);
            params.put("view",       view);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected SkillAssessmentJobs postRequest(String... pa) {
        String url = AppUtils.baseUrl + "mobile/performanceReview.php?action=getSkillAssessmentJobs&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        return SkillAssessmentJobs.parse(result);
    }

    protected void deliverResult(SkillAssessmentJobs resource) {
        super.onPostExecute(resource);
        try {
            // An exception from onSuccess is caught and reported through onFailure with null.
            if (resource != null) listener.onSuccess(SkillAssessmentJobsTask.this, resource);
            else                  listener.onFailure(SkillAssessmentJobsTask.this, null);
        } catch (Exception e) {
            listener.onFailure(SkillAssessmentJobsTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(SkillAssessmentJobsTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((SkillAssessmentJobs) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
