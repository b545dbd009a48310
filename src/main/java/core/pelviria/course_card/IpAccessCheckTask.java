/*
 * Asks the server whether an IP address grants access to one course and passes the raw response to
 * the listener. The IP is the first execute argument and is appended with the stored course id
 * into a GET query. onPostExecute forwards the string, which may be null, on the UI thread.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

class IpAccessCheckTask extends AsyncTask<String, Void, Object> {

    private CourseCardListener listener;
    private Integer courseId;

    public IpAccessCheckTask(CourseCardListener listener, Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    protected String fetchIpAccess(String... args) {
        String url = AppUtils.baseUrl + "geocoding_mobile.php?action=check_ip_access&course_id=" +
                Integer.toString(courseId) +
                "&ip=" + args[0];
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return fetchIpAccess(uri);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onIpAccessChecked(result);
        }
    }
}
