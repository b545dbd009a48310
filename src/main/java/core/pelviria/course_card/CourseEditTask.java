/*
 * Saves edits to a course's information by posting a JSON body, and delivers the parsed
 * CourseEditResponse to the listener. onRequestStarted fires on the UI thread before the request.
 * The background step posts args[0] and parses the reply, and onPostExecute hands the result to
 * onCourseEdited.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseEditResponse;
import shared.CourseCardListener;

class CourseEditTask extends AsyncTask<String, Void, Object> {

    String url;
    private CourseCardListener listener;

    public CourseEditTask(CourseCardListener listener) {
        this.listener = listener;
    }

    /**
     * Only args[0] is read, and it is used as the full JSON body. The parameter map is null
     * because the payload is sent as raw JSON.
     */
    protected CourseEditResponse editCourseInfo(String... args) {
        url = AppUtils.baseUrl + "mobile/course_edit.php?action=edit_course_info";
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
        return editCourseInfo(uri);
    }

    protected void deliverResult(CourseEditResponse result) {
        if (listener != null) {
            listener.onCourseEdited(result);
        }

    }
}
