/*
 * Fetches the URL passed as the first execute argument and hands the response to onUrlFetched,
 * after signalling onRequestStarted before the work begins. An exception during the request is
 * swallowed without logging and delivered as null, unlike in the text fetch task, which logs it.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;

import shared.CourseCardListener;

class UrlFetchTask extends AsyncTask<String, Void, Object> {

    private CourseCardListener listener;

    public UrlFetchTask(CourseCardListener listener) {
        this.listener = listener;
    }

    protected String fetchUrl(String... args) {
        try {
            return HttpHelper.INSTANCE.doGetRequest(args[0], true);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onRequestStarted();
        }
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return fetchUrl(uri);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onUrlFetched(result);
        }
    }
}
