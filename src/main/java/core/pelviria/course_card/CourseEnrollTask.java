/*
 * Enrolls the user in a course in two steps and reports an outcome string to the listener. It
 * first calls the enroll action for the stored course id; if that reply carries a non-zero result,
 * the task stops with "pending". Otherwise it fetches the URL passed to execute, unless seats are
 * limited, no code was given and enrolling without a code is not allowed. onEnrollStarted fires
 * before the work and onEnrollFinished receives the outcome.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

import org.json.JSONException;
import org.json.JSONObject;

class CourseEnrollTask extends AsyncTask<String, Void, Object> {

    private CourseCardListener listener;
    private String code;
    private Integer seatCount;
    private boolean allowWithoutCode;
    private int courseId;

    public CourseEnrollTask(CourseCardListener listener, String code, Integer seatCount, boolean allowWithoutCode, int courseId) {
        this.listener = listener;
        this.code = code;
        this.seatCount = seatCount;
        this.courseId = courseId;
        this.allowWithoutCode = allowWithoutCode;
    }

    protected String enrollInCourse(String... args) {
        String url1 = AppUtils.baseUrl + "course/ajax/actions.php?action=enroll&courseId=" + courseId;
        String enrollStatus = HttpHelper.INSTANCE.doGetRequest(url1, true);
        // A null first reply skips the check and goes straight to the second request. A reply that
        // cannot be parsed as JSON ends the task with null.
        if (enrollStatus != null) {
            try {
                JSONObject jsonObject = new JSONObject(enrollStatus);
                // A non-zero result means the enrollment awaits approval.
                if (jsonObject.has("result")) {
                    if (jsonObject.getInt("result") != 0) {
                        return "pending";
                    }
                }
            } catch (JSONException e) {
                return null;
            }
        }
        try {
            String url = args[0];
            // Example: seatCount 5, an empty code and allowWithoutCode false return null without
            // the second request. With seatCount 0 the request always proceeds.
            if (seatCount > 0 && code.equals("") && !allowWithoutCode) {
                return null;
            }
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onEnrollStarted();
        }
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return enrollInCourse((String[]) uri);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onEnrollFinished(result);
        }
    }
}
