package data;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * GETs one coaching session with what CoachingSession reads embedded: by its "sessionId", or at
 * AppUtils.baseUrl plus a "serviceURL" entry (a session's link, e.g. its lastSession).
 */
public class FetchCoachingSessionTask extends HttpHelper.JsonCallbackTask {

    private final HashMap params = new HashMap();

    public FetchCoachingSessionTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        String url = AppUtils.nullIfEmpty((String) params.get("serviceURL")) != null ? AppUtils.baseUrl + params.get("serviceURL")
                : AppUtils.baseUrl + "api/v2/coaching/academies/" + Application_Pelviria.getInstance().getAcademy().getId() + "/sessions/" + params.get("sessionId")
                + "?embed=form,topic,event,coaches,coachees,formOutcome,location,rates,customFields,recurrent";
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
