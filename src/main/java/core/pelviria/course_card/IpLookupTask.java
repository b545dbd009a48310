/*
 * Asks the server for the device's IP information and passes the reply to the listener as a
 * JSONObject. onIpLookupStarted fires on the UI thread before the request, and the background step
 * parses the response. Any failure, including a missing or non-JSON reply, is logged and delivered
 * as null.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

import org.json.JSONObject;

class IpLookupTask extends AsyncTask<Void, Void, Object> {

    private CourseCardListener listener;

    public IpLookupTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected JSONObject fetchIpInfo(Void... args) {
        try {
            String url = AppUtils.baseUrl + "geocoding_mobile.php?action=get_ip";
            // This request passes false as the second flag, whereas every other task in this
            // package passes true.
            String response = HttpHelper.INSTANCE.doGetRequest(url, false);
            return new JSONObject(response);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onIpLookupStarted();
        }
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverIpInfo((JSONObject) result);
    }

    @Override
    protected Object doInBackground(Void... uri) {
        return fetchIpInfo(uri);
    }

    protected void deliverIpInfo(JSONObject result) {
        if (listener != null) {
            listener.onIpInfoLoaded(result);
        }

    }
}
