/*
 * Fetches an event's materials page by GET, building every query value from a copy of the caller's
 * map plus the current academy id taken from the application singleton.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventMaterialsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public EventMaterialsTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        
        String eventId = (String)params.get("eventId");
        String sort = (String)params.get("sort");
        String sortBy = (String)params.get("sortBy");
        String context = (String)params.get("eventType");
        // eventType is sent as context; offset and langId are concatenated as plain Objects, so
        // any type works, and a missing key of any kind becomes the text null.
        String url = AppUtils.baseUrl+"academies/panel/event/all/actions.php?action=getMaterialsForEventPage&academyId="+ Application_Pelviria.getInstance().getAcademy().getId()+"&eventId=" + eventId + "&context=" + context + "&sort=" + sort + "&sortBy=" + sortBy + "&offset=" + params.get("offset") + "&langId=" + params.get("langId");
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
