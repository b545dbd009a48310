/*
 * Creates a course by posting a JSON body and delivers the parsed CourseEditResponse to the
 * listener. onRequestStarted fires on the UI thread before the work begins. The background step
 * posts args[0] as the JSON payload and parses the reply, and onPostExecute passes the result to
 * onCourseCreated.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseEditResponse;
import shared.CourseCardListener;

class CourseCreateTask extends AsyncTask<String, Void, Object> {

    String url;
    private CourseCardListener listener;

    public CourseCreateTask(CourseCardListener listener) {
        this.listener = listener;
    }

    /**
     * The url field is assigned here on the worker thread. args must hold at least the JSON
     * string, and no form map is sent.
     */
    protected CourseEditResponse createCourse(String... args) {
        url = AppUtils.baseUrl + "mobile/course_edit.php?action=create_course";
        String json = args[0];
        return CourseEditResponse.parse(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, json, true));
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRequestStarted();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((CourseEditResponse) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return createCourse(uri);
    }

    protected void deliverResult(CourseEditResponse result) {
        if (listener != null) {
            listener.onCourseCreated(result);
        }

    }
}
