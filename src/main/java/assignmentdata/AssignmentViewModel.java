package assignmentdata;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.HttpHelper;

/**
 * The assignment screen's state: saving an uploaded attachment. Each result (null when the save
 * failed) goes to getAttachmentResult().
 */
public class AssignmentViewModel extends ViewModel {

    private MutableLiveData<AssignmentProgress> attachmentResult = new MutableLiveData<>();

    public LiveData<AssignmentProgress> getAttachmentResult() {
        return attachmentResult;
    }

    /** Forgets earlier results, so a new form does not see them. */
    public void reset() {
        attachmentResult = new MutableLiveData<>();
    }

    /**
     * Registers the file stored under fileKey with the assignment (POST form to
     * common/upload/savefiles.php, as one file at index 0).
     */
    public void saveAttachment(long assignmentId, String fileName, String fileKey, String mimeType, Double size, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sourceId", String.valueOf(assignmentId));
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", fileName);
        params.put("files[0][size]", String.valueOf(size == null ? 0 : size.longValue()));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][container]", DownloadManager.getFilesHost());
        MutableLiveData<AssignmentProgress> result = attachmentResult;
        new AsyncTask<Void, Void, AssignmentProgress>() {
            @Override
            protected AssignmentProgress doInBackground(Void... voids) {
                String json = HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "common/upload/savefiles.php", HttpHelper.TYPE_FORM, params, null, true);
                return AssignmentProgress.fromJson(json, id, fileName, size);
            }

            @Override
            protected void onPostExecute(AssignmentProgress progress) {
                result.setValue(progress);
            }
        }.execute();
    }
}
