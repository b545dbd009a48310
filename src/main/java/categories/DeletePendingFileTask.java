package categories;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Deletes one pending file on the server. The server answers with the plain text "1" on success and
 * "0" on failure; neither is JSON, so both reach the callback's onError.
 */
public class DeletePendingFileTask extends HttpHelper.JsonCallbackTask {

    private final String id;

    public DeletePendingFileTask(String id, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.id = id;
    }

    @Override
    protected String runInBackground(Void... voids) {
        String urlstr = AppUtils.baseUrl + "mobile/library.php?action=deletePendingFile&id=" + id;
        return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
    }
}
