/*
 * Fetches one library element off the main thread with a GET to the URL passed to execute, then
 * hands the raw answer, unparsed, to the callbacks on the main thread.
 */
package categories;

import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;

/**
 * Loads one library element from the URL given to execute.
 */
public class ItemLoadTask extends AsyncTask<String, Void, String> {

    private final LibraryCallbacks callbacks;

    public ItemLoadTask(LibraryCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is read; any further arguments are ignored.
        return HttpHelper.INSTANCE.doGetRequest(urls[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacks.onItemLoaded(result);
    }
}
