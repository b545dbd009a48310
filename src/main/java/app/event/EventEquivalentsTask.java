/*
 * Posts the whole copied parameter map as a form body to the event-equivalents endpoint and
 * returns the response string; unlike the GET tasks beside it, nothing is read from the map into
 * the URL.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventEquivalentsTask extends HttpHelper.JsonCallbackTask {

    private HashMap params;

    public EventEquivalentsTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        String url = AppUtils.baseUrl+"academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard&page=eventEquivalent";
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
