/*
 * Outcome callbacks for an AsyncTask where success also reports an int index.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewIndexListener {

    void onSuccess(AsyncTask task, Object object, int index);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
