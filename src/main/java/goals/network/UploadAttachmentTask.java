/*
 * Records a file that is already stored as an attachment of a goal, by posting its metadata to the
 * upload-save endpoint from an AsyncTask. The constructor takes the file's details, and upload
 * turns them into indexed form fields for one file. The raw response string, or null on failure or
 * cancellation, is set on a MutableLiveData on the main thread. Unlike the other goal requests, no
 * academy id is sent.
 */
package goals.network;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class UploadAttachmentTask extends AsyncTask<String, Void, String> {

    private MutableLiveData callback;
    private HashMap params;
    private long goalId;
    private String filename;
    private String mimetype;
    private String originalPath;
    private String size;
    /**
     * This is the stored file's address, sent as files[0][url]; it is separate from the request
     * URL built inside upload.
     */
    private String url;
    private String key;

    public UploadAttachmentTask(MutableLiveData callback, long goalId, String filename, String mimetype, String originalPath, String size, String url, String key) {
        this.params = new HashMap();
        this.callback = callback;
        this.goalId = goalId;
        this.filename = filename;
        this.mimetype = mimetype;
        this.originalPath = originalPath;
        this.size = size;
        this.url = url;
        this.key = key;
    }

    protected String upload(String... upload) {
        try {
            String response;

            // This local variable shadows the url field inside this method, so the field must be
            // written as this.url.
            String url = AppUtils.baseUrl + "common/upload/savefiles.php?";

            params.put("source", "goalAttachment");
            params.put("sourceId", String.valueOf(goalId));
            // The keys use an indexed array form with one file at index 0; for example, the
            // filename key becomes files[0][filename]. Source and status are fixed, and the
            // container comes from DownloadManager.getFilesHost.
            params.put("files[" + 0 +"][source]", "local_file_system");
            params.put("files[" + 0 +"][status]", "Stored");
            params.put("files[" + 0 +"][container]", DownloadManager.getFilesHost());
            params.put("files[" + 0 +"][filename]", this.filename);
            params.put("files[" + 0 +"][mimetype]", this.mimetype);
            params.put("files[" + 0 +"][originalPath]", this.originalPath);
            params.put("files[" + 0 +"][size]", this.size);
            params.put("files[" + 0 +"][url]", this.url);
            params.put("files[" + 0 +"][key]", this.key);

            response = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
            // The response is not parsed; a null or empty body becomes null.
            if (response != null && !response.equalsIgnoreCase("")) {
                return response;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            // A NullPointerException thrown during the request is logged and becomes a null
            // result.
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * This runs on the main thread through onPostExecute, as setValue requires.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.setValue(result);
    }


    @Override
    protected String doInBackground(String... params) {
        return upload(params);
    }

    @Override
    protected void onCancelled() {
        // A cancelled upload also publishes null.
        super.onCancelled();
        callback.setValue(null);
    }

    protected void onPostExecute(String result) {
        deliverResult(result);
    }

}
