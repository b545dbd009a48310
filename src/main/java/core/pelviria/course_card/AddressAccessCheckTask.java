/*
 * Asks the server whether the user's coordinates grant access to one course and passes the raw
 * response string to the listener. execute must receive latitude and then longitude. The
 * background step builds the GET query, and onPostExecute forwards the result on the UI thread.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

class AddressAccessCheckTask extends AsyncTask<String, Void, Object> {

    private CourseCardListener listener;
    private Integer courseId;

    public AddressAccessCheckTask(CourseCardListener listener, Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    /**
     * args[0] becomes user_lat and args[1] becomes user_long, appended exactly as given without
     * encoding.
     */
    protected String fetchAddressAccess(String... args) {
        String url = AppUtils.baseUrl + "geocoding_mobile.php?action=check_address_access&course_id=" +
                Integer.toString(courseId) +
                "&user_lat=" + args[0] +
                "&user_long=" + args[1];
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return fetchAddressAccess(uri);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onAddressAccessChecked(result);
        }
    }
}
