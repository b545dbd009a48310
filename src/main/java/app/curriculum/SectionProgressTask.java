/*
 * Requests a course's progress within a section. The caller's parameters, plus the academy id and
 * the action "get_progress_for_course_in_section", are posted to mobile/curriculum.php and the
 * response string is returned.
 */
package app.curriculum;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class SectionProgressTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public SectionProgressTask(HashMap extraParams, HttpHelper.ResponseCallback responseCallback) {
        super(responseCallback);
        // The caller's entries are copied in here; later edits to that map do not affect the
        // request.
        this.params.putAll(extraParams);
    }

    @Override
    protected String runInBackground(Void... args) {
        long acadId = Application_Pelviria.getInstance().getAcademy().getId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        try {
            // Written after the caller's keys, so they take precedence over any acadId or action
            // passed in.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "get_progress_for_course_in_section" );
        } catch (NullPointerException localNullPointerException) {
            AppUtils.logException(localNullPointerException);
        }
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
    }

    @Override
    protected String doInBackground(Void... args) {
        // Forwards to runInBackground.
        return runInBackground(args);
    }
}
