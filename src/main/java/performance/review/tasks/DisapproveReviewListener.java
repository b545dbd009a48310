/*
 * Receives DisapproveReviewTask's outcome: the raw response body on success, null on failure, or
 * cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface DisapproveReviewListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
