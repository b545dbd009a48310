/*
 * Receives SaveGlobalReviewTask's outcome: the parsed GlobalReviewResult on success, null on
 * failure, or cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface SaveGlobalReviewListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
