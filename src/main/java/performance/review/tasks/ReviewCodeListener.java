/*
 * Outcome callbacks for an AsyncTask; success passes the task, a result object and an int code.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewCodeListener {

    void onSuccess(AsyncTask task, Object object, int code);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
