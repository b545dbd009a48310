/*
 * Callback for an AsyncTask's outcome: success with a result object, failure with an object, or
 * cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewCallbackListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
