/*
 * Saves a reply to a course review and reports the server reply to a ReviewListener. The
 * background step posts a form with the action, the current academy id, the review and course ids,
 * and the reply text. Null or empty responses become null. Cancellation also calls onReplySaved
 * with null, so each run ends in one callback.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import app.course.ReviewListener;

class ReviewReplyTask extends AsyncTask<String, Void, Object> {
    private ReviewListener listener;
    private long reviewId;
    private long courseId;
    private String reply;

    ReviewReplyTask(ReviewListener listener, long reviewId, String reply, long courseId) {
        this.reviewId = reviewId;
        this.reply = reply;
        this.courseId = courseId;
        this.listener = listener;
    }

    protected String postReply(String... args) {
        try {
            String url = AppUtils.baseUrl + "mobile/course_card.php";
            // The academy id is read from the application instance at run time rather than passed
            // in. A NullPointerException here, for instance when no academy is set, is caught and
            // yields null.
            int acadId = Application_Pelviria.getInstance().getAcademy().getId();
            HashMap<String, Object> postValues = new HashMap<String, Object>();
            postValues.put("action", "save_reply");
            postValues.put("acadId", String.valueOf(acadId));
            postValues.put("reviewId", String.valueOf(reviewId));
            postValues.put("courseId", String.valueOf(courseId));
            postValues.put("reply", reply);
            // Here the action travels in the form body rather than in the URL, unlike the other
            // endpoints in this package.
            String response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, postValues, null, true);
            if (response != null && !response.equalsIgnoreCase("")) {
                return response;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onReplySaved(null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverReply((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return postReply(uri);

    }

    protected void deliverReply(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onReplySaved(result);
        }
    }
}
