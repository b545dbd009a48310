/*
 * Posts a course review and rating as form data and passes the reply text to a ReviewListener on
 * the main thread.
 */
package app.course;

import android.os.AsyncTask;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class SaveReviewTask extends AsyncTask<String, Void, String> {

    private ReviewListener listener;
    private long courseId;
    private String review;
    private int rating;

    public SaveReviewTask(ReviewListener listener, long courseId, String desc, int rate) {
        this.listener = listener;
        this.courseId = courseId;
        this.review = desc;
        this.rating = rate;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = AppUtils.baseUrl + "mobile/course_card.php?";

            HashMap<String, Object> qpa = new HashMap();

            qpa.put("action", "save_review");
            qpa.put("courseId", String.valueOf(courseId));

            // Optional fields are left out rather than sent empty; with courseId 42, no review and
            // rating 0, the form holds only action and courseId.
            if (review != null && !"".equalsIgnoreCase(review)) {
                qpa.put("review", String.valueOf(review));
            }

            if (rating > 0) {
                qpa.put("rating", String.valueOf(rating));
            }

            String result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, qpa, null, true);
            // An empty reply is treated the same as no reply, so the listener gets null for both.
            if (result == null || result.equalsIgnoreCase("")) {
                return null;
            }
            return result;

        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; it is logged and turned into a null
            // result.
            AppUtils.logException(e);
            return null;
        }
    }

    protected void deliverResult(String result) {
        // The listener is called with null results too, so it must handle them itself.
        if (listener != null) {
            listener.onReviewSaved(result);
        }

    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }


}
