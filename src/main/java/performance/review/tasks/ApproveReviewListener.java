/*
 * Receives ApproveReviewTask's outcome: the raw response string on success, null on failure, or
 * cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ApproveReviewListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
