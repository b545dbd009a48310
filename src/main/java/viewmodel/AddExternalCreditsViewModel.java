/*
 * Backs the external credits form with LiveData. setFields fills the four bound fields.
 * registerUploadedFile posts the stored file's details and publishes the URL from the answer.
 * addExternalCredit posts the credit and publishes the requestCount the server returns. Both
 * requests go through post, which sends an HttpHelper.JsonCallbackTask. It hands a readable answer
 * to a reader, and an error or unreadable answer to a failure callback that sets the matching
 * LiveData to null.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The external credits form: its fields (two-way bound), the uploaded file's URL once the server
 * has the file, and the member's request count once the credit is saved (null when saving failed).
 */
public class AddExternalCreditsViewModel extends AndroidViewModel {

    private final MutableLiveData<String> fileName = new MutableLiveData<>();
    private final MutableLiveData<String> issuer = new MutableLiveData<>();
    private final MutableLiveData<String> type = new MutableLiveData<>();
    private final MutableLiveData<String> expiryDate = new MutableLiveData<>();
    private final MutableLiveData<String> uploadedFileUrl = new MutableLiveData<>();
    private final MutableLiveData<Integer> requestCount = new MutableLiveData<>();

    public AddExternalCreditsViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getFileName() {
        return fileName;
    }

    public MutableLiveData<String> getIssuer() {
        return issuer;
    }

    public MutableLiveData<String> getType() {
        return type;
    }

    public MutableLiveData<String> getExpiryDate() {
        return expiryDate;
    }

    public MutableLiveData<String> getUploadedFileUrl() {
        return uploadedFileUrl;
    }

    public MutableLiveData<Integer> getRequestCount() {
        return requestCount;
    }

    /**
     * Uses setValue, so, as LiveData requires, it must be called on the main thread.
     */
    public void setFields(String fileName, String issuer, String type, String expiryDate) {
        this.fileName.setValue(fileName);
        this.issuer.setValue(issuer);
        this.type.setValue(type);
        this.expiryDate.setValue(expiryDate);
    }

    /** Tells the server of the file uploaded under key (form POST to common/upload/savefiles.php); its URL follows. */
    public void registerUploadedFile(String name, String key, String mimeType) {
        // The files[0][...] keys describe a single file entry at index 0; sourceId is the current
        // academy's id.
        HashMap params = new HashMap();
        params.put("source", "externalCredits");
        params.put("sourceId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        params.put("files[0][source]", "local_file_system");
        params.put("files[0][status]", "Stored");
        params.put("files[0][container]", DownloadManager.getFilesHost());
        params.put("files[0][filename]", name);
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][key]", key);
        // Reads src[0].url. A missing src, an empty array or a missing url makes the reader throw,
        // and post then sets uploadedFileUrl to null, just as after a request error.
        post("common/upload/savefiles.php", params, json -> uploadedFileUrl.setValue(json.getJSONArray("src").getJSONObject(0).getString("url")),
                () -> uploadedFileUrl.setValue(null));
    }

    /** Saves the credit request (form POST to mobile/profile.php, action add_external_credit). */
    public void addExternalCredit(long userId, long requestCount, String typeId, String name, int issuer, String expiryDate,
                                  String fileUrl, String fileName, double fileSize) {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        params.put("userId", String.valueOf(userId));
        params.put("requestCount", String.valueOf(requestCount));
        params.put("typeId", typeId);
        params.put("name", name);
        params.put("issuer", String.valueOf(issuer));
        params.put("expiryDate", expiryDate);
        // String.valueOf turns a null fileUrl or fileName into the text "null", so the parameter
        // is still sent.
        params.put("fileUrl", String.valueOf(fileUrl));
        params.put("fileName", String.valueOf(fileName));
        params.put("fileSize", String.valueOf(fileSize));
        // getInt throws when requestCount is absent or not a number, which goes to the failure
        // path and publishes null.
        post("mobile/profile.php?action=add_external_credit", params, json -> this.requestCount.setValue(json.getInt("requestCount")),
                () -> this.requestCount.setValue(null));
    }

    private interface JsonReader {
        /**
         * Lets a reader throw, so JSON lookup failures from both requests are caught in one place
         * in post.
         */
        void read(JSONObject json) throws Exception;
    }

    /** Posts the form; the reader gets the answer on the main thread, or failed runs when there is none or it does not read. */
    private void post(String path, HashMap params, JsonReader reader, Runnable failed) {
        // An anonymous subclass supplies the request in runInBackground, while this callback
        // handles the outcome; onStart does nothing.
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Any exception from reading is logged and sent to failed, so each answer ends in
                // either a published value or null.
                try {
                    reader.read(json);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    failed.run();
                }
            }

            @Override
            public void onError(String response) {
                failed.run();
            }
        }) {
            @Override
            protected String runInBackground(Void... voids) {
                // path is appended to AppUtils.baseUrl. The last argument is true in every case,
                // where the ticket tasks pass !AppUtils.loggedOut.
                return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + path, HttpHelper.TYPE_FORM, params, null, true);
            }
        }.execute();
    }
}
