package core.pelviria.content_library.content_card;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        String url;
        try {
            url = AppUtils.baseUrl + "mobile/library.php?action=fetchUrl&elementId=" + params.get("element_id") + "&url=" + URLEncoder.encode(String.valueOf(params.get("url")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
