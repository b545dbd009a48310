/*
 * Requests an event's detailed info by GET using eventId and eventType from a copied map,
 * returning the response string.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventDetailedInfoTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public EventDetailedInfoTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        
        // Both entries must be Strings or the cast throws ClassCastException; an absent key
        // becomes the text null in the query.
        String eventId = (String)params.get("eventId");
        String type = (String)params.get("eventType");
        String url = AppUtils.baseUrl+"mobile/events.php?action=getDetailedInfo&eventId=" + eventId + "&type=" + type;
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
