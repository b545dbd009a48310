/*
 * Callback whose onSuccess passes an int index along with the task and result object; failure and
 * cancellation carry no index.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewIndexCallbackListener {

    void onSuccess(AsyncTask task, Object object, int index);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
