package categories;

import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;

/**
 * Loads a page of library elements from the URL given to execute; the tag ("first" or "loadmore")
 * goes back with the answer.
 */
public class ElementsLoadTask extends AsyncTask<String, Void, String> {

    private final String tag;
    private final LibraryCallbacks callbacks;

    public ElementsLoadTask(String tag, LibraryCallbacks callbacks) {
        this.tag = tag;
        this.callbacks = callbacks;
    }

    @Override
    protected void onPreExecute() {
        callbacks.onElementsLoading(tag);
    }

    @Override
    protected String doInBackground(String... urls) {
        return HttpHelper.INSTANCE.doGetRequest(urls[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacks.onElementsLoaded(result, tag);
    }
}
