package contentsave;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Posts a save request, the JSON body built by the save screen, to the uploader.
 */
public class CourseRequestTask extends HttpHelper.JsonCallbackTask {

    private final String jsonBody;

    public CourseRequestTask(String jsonBody, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.jsonBody = jsonBody;
    }

    @Override
    protected String runInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php?action=save";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, jsonBody, true);
    }
}
