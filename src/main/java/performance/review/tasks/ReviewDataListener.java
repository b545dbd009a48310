/*
 * Outcome callbacks for an AsyncTask: onSuccess and onFailure take the task and an object,
 * onCancelled the task alone.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewDataListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
