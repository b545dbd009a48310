package tickets;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.HttpHelper;

/**
 * Registers a file uploaded for a ticket: POST common/upload/savefiles.php with its key, the source
 * ("tickets") and the upload type, as the other uploads do. The answer is read by
 * AttachmentUploadResult.
 */
public class LoadTicketTask extends HttpHelper.JsonCallbackTask {

    private final HashMap<String, Object> params = new HashMap<>();

    public LoadTicketTask(String fileKey, String source, int type, HttpHelper.ResponseCallback callback) {
        super(callback);
        params.put("source", source);
        params.put("type", String.valueOf(type));
        params.put("files[0][key]", fileKey);
        params.put("files[0][container]", DownloadManager.getFilesHost());
    }

    @Override
    protected String runInBackground(Void... voids) {
        // Like CreateTicketTask, it carries the user's token when signed in.
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "common/upload/savefiles.php", HttpHelper.TYPE_FORM,
                params, null, !AppUtils.loggedOut);
    }
}
