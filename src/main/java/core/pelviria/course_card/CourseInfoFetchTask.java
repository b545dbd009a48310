/*
 * Fetches course information and hands the parsed CourseInfo to the listener on the UI thread. The
 * URL is the two execute arguments joined, so callers pass a base part and a remaining part. A
 * NullPointerException during the fetch or the parse is logged and produces null.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseInfo;
import shared.CourseCardListener;

class CourseInfoFetchTask extends AsyncTask<String, Void, Object> {

    String url;
    private CourseCardListener listener;

    public CourseInfoFetchTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected CourseInfo fetchCourseInfo(String... args) {
        try {
            // The two parts are concatenated directly, with no separator added between them.
            url = args[0] + args[1];
            String response = HttpHelper.INSTANCE.doGetRequest(url, true);
            return CourseInfo.parse(response);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverCourseInfo((CourseInfo) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return fetchCourseInfo(uri);
    }

    protected void deliverCourseInfo(CourseInfo result) {
        if (listener != null) {
            listener.onCourseInfoLoaded(result);
        }
    }
}
