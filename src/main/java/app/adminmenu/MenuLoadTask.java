/*
 * Background HTTP GET that fetches the administration menu JSON for one academy and returns the
 * raw response for HttpHelper's callback to handle.
 */
package app.adminmenu;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class MenuLoadTask extends HttpHelper.JsonCallbackTask {

    private long academyId;

    public MenuLoadTask(long academyId, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
    }

    @Override
    public String runInBackground(Void... devices) {
        super.runInBackground(devices);
        // The academy id is appended as the acadId query parameter.
        String url = AppUtils.baseUrl + "mobile/login.php?action=get_academy_administration_menu&acadId=" + academyId;
        String result = HttpHelper.INSTANCE.doGetRequest(url, true);
        return result;
    }
}
