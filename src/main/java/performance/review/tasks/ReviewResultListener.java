/*
 * Outcome callbacks for an AsyncTask: success or failure with an object, or cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewResultListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
