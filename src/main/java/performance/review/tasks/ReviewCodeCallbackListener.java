/*
 * Callback for an AsyncTask's outcome whose success also carries an int code alongside the result
 * object.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewCodeCallbackListener {

    void onSuccess(AsyncTask task, Object object, int code);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
