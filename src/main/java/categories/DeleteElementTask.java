package categories;

import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;

/**
 * Deletes a library element (the URL given to execute); the element and its row go back with the
 * answer.
 */
public class DeleteElementTask extends AsyncTask<String, Void, String> {

    private final ContentItem item;
    private final int position;
    private final LibraryCallbacks callbacks;

    public DeleteElementTask(ContentItem item, int position, LibraryCallbacks callbacks) {
        this.item = item;
        this.position = position;
        this.callbacks = callbacks;
    }

    @Override
    protected String doInBackground(String... urls) {
        return HttpHelper.INSTANCE.doGetRequest(urls[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacks.onDeleteResponse(result, position, item);
    }
}
