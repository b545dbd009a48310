/*
 * Background task that asks profile.php, with version=2, which profile edits are allowed for one
 * user and passes the JSON reply to the callback.
 */
package app.profile;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class EditPermissionsTask extends HttpHelper.JsonCallbackTask {
    private final long userId;

    public EditPermissionsTask(long uid, HttpHelper.ResponseCallback callback) {
        super(callback);
        userId = uid;
    }

    @Override
    public String runInBackground(Void... voids) {
        super.runInBackground(voids);
        // The academy id is read from the application's current academy when the task runs, not
        // passed in, so the request follows whichever academy is active at that moment.
        String endPoint = AppUtils.baseUrl + "mobile/profile.php?acadId=" +
                Application_Pelviria.getInstance().getAcademy().getId() +
                "&action=get_edit_permissions" +
                "&version=2" +
                "&userId=" + userId;
        return HttpHelper.INSTANCE.doGetRequest(endPoint, true);
    }
}
