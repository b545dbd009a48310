/*
 * Removes the user's rating from a course and reports the server reply to a ReviewListener. A null
 * or empty reply, a NullPointerException and cancellation all reach onRatingRemoved as null. The
 * listener therefore gets one callback whether the task finishes or is cancelled.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import app.course.ReviewListener;

/**
 * Async task to remove a rating through the API.
 */
class RatingRemoveTask extends AsyncTask<String, Void, Object> {
    private ReviewListener listener;
    private long courseId;

    RatingRemoveTask(ReviewListener listener, long courseId) {
        this.courseId = courseId;
        this.listener = listener;
    }

    /**
     * Only the stored course id is sent, as cid; execute arguments are ignored.
     */
    protected String removeRating(String... args) {
        try {
            String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=removeRating&cid=" + String.valueOf(courseId);
            String response = HttpHelper.INSTANCE.doGetRequest(url, true);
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

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so the listener still
     * receives a null result.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onRatingRemoved(null);
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        deliverRating((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return removeRating(uri);
    }

    protected void deliverRating(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onRatingRemoved(result);
        }
    }
}
