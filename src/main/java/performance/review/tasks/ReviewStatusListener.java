/*
 * Receives an AsyncTask's success or failure object, or notice that it was cancelled.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewStatusListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
