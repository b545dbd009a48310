/*
 * Runs the drop-out call as a background JSON task. The constructor copies the caller's
 * parameters. runInBackground then adds the academy id and the action, and posts everything as a
 * form to curriculum.php; the reply goes to the given callback.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * Drops the user out of the curriculum (tpId, invId when invited).
 */
public class EnrolledRequest extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public EnrolledRequest(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // extraParams must not be null, because putAll would throw.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        // These puts come after the caller's entries, so an acadId or action passed in extraParams
        // is overwritten.
        this.params.put("acadId", String.valueOf(acadId));
        this.params.put("action", "drop_out");
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }
}
