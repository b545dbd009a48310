/*
 * Loads a course's configurator from the server in the background and reports it to a
 * ConfiguratorListener. onPreExecute puts the course id into the form parameters, doInBackground
 * posts them and parses the reply with CourseConfigurator.parse, and onPostExecute routes the
 * parsed object to onSuccess or, when parsing gave null, to onError.
 */
package app.course;

import android.os.AsyncTask;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class ConfiguratorFetchTask extends AsyncTask<String, Void, CourseConfigurator> {
    private final ConfiguratorListener callback;
    private int courseId;
    /**
     * Filled on the main thread in onPreExecute and read by doInBackground; the varargs given to
     * execute are not used.
     */
    private HashMap params = new HashMap();

    public ConfiguratorFetchTask(int courseId, ConfiguratorListener callback) {
        this.callback = callback;
        this.courseId = courseId;
    }

    @Override
    protected CourseConfigurator doInBackground(String... params) {
        String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=getConfigurator";

        // Uses this.params because the method argument of the same name shadows the field.
        String response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        return CourseConfigurator.parse(response);
    }

    protected void deliverResult(CourseConfigurator result) {
        super.onPostExecute(result);

        try {
            // A null result means no response or a reply parse could not read; an exception thrown
            // by onSuccess is also reported through onError.
            if ( result != null ) {
                callback.onSuccess(this, result);
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // The listener hears about cancellation before the superclass handler runs.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(CourseConfigurator result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("cid", Integer.toString(courseId));
    }
}
