/*
 * Sends an edited CourseConfigurator to the server and reports the raw reply to a SaveListener.
 * onPreExecute flattens the configurator into bracketed form keys on the main thread,
 * doInBackground posts them, and onPostExecute passes a non-null reply to onSuccess and a null one
 * to onError. The configurator is read when the task is executed, not when it is constructed.
 */
package app.course;

import android.os.AsyncTask;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class ConfiguratorSaveTask extends AsyncTask<String, Void, String> {
    private final SaveListener callback;
    private int courseId;
    private HashMap params = new HashMap();
    private CourseConfigurator configurator;

    public ConfiguratorSaveTask(int courseId, CourseConfigurator configurator, SaveListener callback) {
        this.callback = callback;
        this.courseId = courseId;
        this.configurator = configurator;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=saveConfiguratorV2";

        String response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        // The reply is not parsed here; reading its status is left to the listener.
        return response;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);

        // An exception thrown inside onSuccess is also turned into an onError call.
        try {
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
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Each step becomes three keys indexed by its list position; for two steps the keys are
        // steps[0][id], steps[0][type], steps[0][unlock_days], steps[1][id] and so on. Every
        // element is cast to CourseStep.
        for ( int i = 0; i < configurator.getSteps().size(); i++ ) {
            params.put("steps[" + i + "][id]",           Integer.toString(((CourseStep)configurator.getSteps().get(i)).getId()));
            params.put("steps[" + i + "][type]",         Integer.toString(((CourseStep)configurator.getSteps().get(i)).getType()));
            params.put("steps[" + i + "][unlock_days]",  Integer.toString(((CourseStep)configurator.getSteps().get(i)).getUnlockDays()));
        }

        params.put("cid",  Integer.toString(courseId));

        // Sequence and scheduler go under general[...] next to cid, so the whole configuration
        // travels in one form post.
        params.put("general[sequence]",  Integer.toString(configurator.getSequence()));
        params.put("general[scheduler]",  Integer.toString(configurator.getScheduler()));
    }

}
