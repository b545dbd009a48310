/*
 * Loads the polls for one curriculum and user with a GET request and passes the response string to
 * the callback given at construction. The caller's parameter map is copied when the task is built;
 * curriculumId and userId are read from that copy in runInBackground, along with the current
 * academy id.
 */
package app.curriculum.tasks;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class TpPollsTask extends HttpHelper.JsonCallbackTask {

    private final HashMap params = new HashMap();

    public TpPollsTask(HashMap params, HttpHelper.ResponseCallback responseCallback){
        super(responseCallback);
        this.params.putAll(params);
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String runInBackground(Void... voids) {
        long id=Application_Pelviria.getInstance().getAcademy().getId();
        String urlStr = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getTpPolls&page=dashboard&academyId="+id+"&curriculumId=" + params.get("curriculumId") + "&membersType=3&userId=" + params.get("userId") + "&past=false";
        return HttpHelper.INSTANCE.doGetRequest(urlStr, true);
    }
}
