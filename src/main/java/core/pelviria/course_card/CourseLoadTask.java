/*
 * Loads a course card from a URL, merges it with any cached copy and reports either the course or
 * a server error to the listener. The background step parses the response and records an error
 * message when the JSON has an error key. It then writes the result back to cache under a key
 * built from the course id. Delivery checks the error field: when it is set, onCourseLoadFailed is
 * called even if a course was parsed. Any exception is logged and yields null, which is then
 * delivered through onCourseLoaded.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;
import filters.LectureFilter;

import org.json.JSONObject;

/**
 * Async task to load a course from the API.
 */
class CourseLoadTask extends AsyncTask<String, Void, Object> {

    /**
     * Used only to form the cache key, which is "newCourse" followed by the id.
     */
    private final int courseId;
    String url;
    /**
     * Written on the worker thread and read in deliverCourse on the UI thread, which AsyncTask
     * runs after doInBackground completes.
     */
    String error;
    private CourseCardListener listener;
    private final boolean refresh;

    public CourseLoadTask(int persistId, CourseCardListener listener, boolean refresh) {
        super();
        courseId = persistId;
        this.listener = listener;
        this.refresh = refresh;
    }

    protected LectureFilter loadCourse(String... args) {
        try {
            url = args[0];
            String response = HttpHelper.INSTANCE.doGetRequest(url, true);
            AppUtils.log(response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                error = jsonObject.getString("error");
            }
            LectureFilter course = ContentParser.parseCourseCard(response);
            LectureFilter existingCourse = (LectureFilter) AppUtils.loadFromCache(Application_Pelviria.getInstance(), "newCourse" + courseId);
            // Merge the response into the cached course instead of replacing it.
            if (course.getDetailLevel() == 0 && existingCourse != null) {
                existingCourse.getItems().clear();
                existingCourse.getItems().addAll(course.getItems());
                existingCourse.setProgress(course.getProgress());
                existingCourse.setCompletion(course.getCompletion());
                existingCourse.setStatus(course.getStatus());
                existingCourse.setPermissions(course.getPermissions());
                course = existingCourse;
            }
            AppUtils.saveToCache(Application_Pelviria.getInstance(), "newCourse" + courseId, course);
            return course;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverCourse((LectureFilter) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return loadCourse(uri);
    }

    protected void deliverCourse(LectureFilter result) {
        if (listener != null) {
            if (error == null) {
                listener.onCourseLoaded(result, refresh);
            } else {
                listener.onCourseLoadFailed(error);
            }
        }

    }
}
