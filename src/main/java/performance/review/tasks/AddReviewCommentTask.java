/*
 * Posts a new review comment to the performance-review actions endpoint on a background thread and
 * reports the parsed comment to an AddReviewCommentListener. The constructor captures every
 * request field. doInBackground calls postRequest, which serialises those fields through
 * buildParams, posts the JSON and unwraps data.result before calling ReviewComment.parse.
 * onPostExecute then routes a non-null comment to onSuccess and null to onFailure, while a
 * cancelled task reports only onCancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

import comments.ReviewComment;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewCommentTask extends AsyncTask {

    private final AddReviewCommentListener listener;
    private int acadId, commentType, instanceId, reviewId;
    private long userId;
    private String roleId, text;

    public AddReviewCommentTask(AddReviewCommentListener listener, int acadId, int commentType, int instanceId, int reviewId, String roleId, String text, long userId) {
        this.listener    = listener;
        this.acadId      = acadId;
        this.commentType = commentType;
        this.instanceId  = instanceId;
        this.reviewId    = reviewId;
        this.roleId      = roleId;
        this.text        = text;
        this.userId      = userId;
    }

    /**
     * Keys mix camelCase and snake_case as written. A JSONException skips the remaining puts, and
     * the partly filled object is still sent.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", acadId);
            params.put("commentType", commentType);
            params.put("instance_id",  instanceId);
            params.put("reviewId",   reviewId);
            params.put("role_id",    roleId);
            params.put("text",       text);
            params.put("user_id",    userId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected ReviewComment postRequest(String... pa) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=addNewReviewComment&page=performance";
        String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        // Starts as an empty object so that an unparsable body or a missing data.result still
        // hands ReviewComment.parse a non-null argument; for example, {"data":{"result":{...}}}
        // yields the inner object.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject(result);
            jsonObject =  json.getJSONObject("data").getJSONObject("result");
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return ReviewComment.parse(jsonObject);
    }

    protected void deliverResult(ReviewComment resource) {
        super.onPostExecute(resource);
        try {
            // An exception thrown inside onSuccess is caught below and also reported as onFailure
            // with null.
            if (resource != null) listener.onSuccess(AddReviewCommentTask.this, resource);
            else                  listener.onFailure(AddReviewCommentTask.this, null);
        } catch (Exception e) {
            listener.onFailure(AddReviewCommentTask.this, null);
        }
    }

    @Override protected Object doInBackground(Object[] params) { return postRequest(); }
    @Override protected void onCancelled()                    { listener.onCancelled(AddReviewCommentTask.this); super.onCancelled(); }
    @Override protected void onPostExecute(Object result)     { deliverResult((ReviewComment) result); }
    @Override protected void onPreExecute()                   { super.onPreExecute(); }
}
