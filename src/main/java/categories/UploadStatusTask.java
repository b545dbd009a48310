package categories;

import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;

/**
 * Asks the server how many library uploads are completed and pending (the URL given to execute).
 */
public class UploadStatusTask extends AsyncTask<String, Void, String> {

    private final LibraryCallbacks callbacks;

    public UploadStatusTask(LibraryCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected String doInBackground(String... urls) {
        return HttpHelper.INSTANCE.doGetRequest(urls[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacks.onUploadStatusLoaded(result);
    }
}
