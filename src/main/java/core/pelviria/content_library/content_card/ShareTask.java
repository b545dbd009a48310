package core.pelviria.content_library.content_card;

import android.net.Uri;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Sends a URL for an element to the library's fetchUrl action, as the URL share screen does.
 */
public class ShareTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    public ShareTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    protected String runInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "mobile/library.php?action=fetchUrl&elementId=" + params.get("element_id") + "&url=" + Uri.encode(String.valueOf(params.get("url")));
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
