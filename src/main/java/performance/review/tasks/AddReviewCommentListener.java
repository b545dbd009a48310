/*
 * Receives AddReviewCommentTask's outcome: the parsed comment on success, null on failure, or
 * cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface AddReviewCommentListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
