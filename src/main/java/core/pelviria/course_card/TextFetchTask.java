/*
 * Fetches the text at the URL given as the first execute argument and passes it to onTextFetched
 * on the UI thread. Any exception from the request is logged and the result stays null. The
 * listener therefore receives null both for a failure and for an absent response.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

class TextFetchTask extends AsyncTask<String, Void, Object> {

    private CourseCardListener listener;

    public TextFetchTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected String fetchText(String... args) {
        String response = null;
        try {
            response = HttpHelper.INSTANCE.doGetRequest(args[0], true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverText((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return fetchText(uri);
    }

    protected void deliverText(String result) {
        if (listener != null) {
            listener.onTextFetched(result);
        }
    }
}
