/*
 * Receives a configurator task's outcome, with the task passed back to identify the request.
 */
package app.course;

import android.os.AsyncTask;

public interface ConfiguratorListener {
    void onCancelled(AsyncTask task);

    void onError(AsyncTask task, Object object);

    void onSuccess(AsyncTask task, Object object);
}
