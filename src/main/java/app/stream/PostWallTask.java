/*
 * Background task that posts a caller-supplied map of form fields to the wall endpoint and returns
 * the response string.
 */
package app.stream;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class PostWallTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public PostWallTask(HashMap aParams, HttpHelper.ResponseCallback callback) {
        super(callback);
        params = aParams;
    }

    @Override
    protected String runInBackground(Void... params) {
        String url = AppUtils.baseUrl + "stream/wall.php";
        // this.params is required here because the method's own parameter named params hides the
        // field.
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }
}
