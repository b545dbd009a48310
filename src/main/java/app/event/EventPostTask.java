/*
 * Posts the copied map as a form body to the actions endpoint of the event type found under
 * eventType.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventPostTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public EventPostTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    protected String runInBackground(Void... voids) {
        
        Object type = params.get("eventType");
        String url = AppUtils.baseUrl+"academies/panel/event/"+type+"/actions.php?";
        // Removed only after the URL is built, so the type sets the path but is not sent in the
        // body.
        params.remove("eventType");
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }
}
