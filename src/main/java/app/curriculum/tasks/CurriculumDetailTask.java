/*
 * Builds a GET request for one curriculum's reporting detail for one user in the current academy
 * and returns the server's raw response text. The caller's callback receives the outcome through
 * the base task.
 */
package app.curriculum.tasks;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CurriculumDetailTask extends HttpHelper.JsonCallbackTask {
    /**
     * The constructor fills this once with putAll, which copies the entries, so later changes to
     * the caller's map leave the URL unchanged.
     */
    private final HashMap params = new HashMap<String, String>();
    @Override
    public String runInBackground(Void... voids) {
        // This is read on each run, so the URL uses whichever academy is current when the request
        // executes.
        long aId = Application_Pelviria.getInstance().getAcademy().getId();
        StringBuilder url = new StringBuilder();
        url.append(AppUtils.baseUrl);
        url.append("api/v2/academies/");
        url.append(aId);
        url.append("/curricula/");
        url.append(params.get("curriculumId"));
        url.append("?curriculumUserId=");
        url.append(params.get("userId"));
        url.append("&fields=title,image,estimatedDuration,numOfCourses,events,status,expiresAt").append("&embed=curriculumUser,user,stats,permissions,curriculumCertification,instructor&viewMode=reporting&metadata=true");
        return HttpHelper.INSTANCE.doGetRequest(url.toString(), true);
    }

    public CurriculumDetailTask(HashMap filter, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params.putAll(filter);
    }

    @Override
    public String doInBackground(Void... objects) {
        return runInBackground(objects);
    }
}
