/*
 * Sends a mass approve or mass decline action for an academy and master id to the live or virtual
 * event actions endpoint, with optional course, prerequisites and search filters in the query
 * string; the form body is an empty map.
 */
package app.event;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class EventMassActionTask extends HttpHelper.JsonCallbackTask {

    private long masterId;
    private long academyId;
    private long courseId;
    private int prerequisites;
    private String search;
    private boolean approve;
    private int type;
    
    public EventMassActionTask(long academyId, long masterId, long courseId, String search, int type, int prerequisites, boolean isApprove, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.masterId = masterId;
        this.courseId = courseId;
        this.search = search;
        this.approve = isApprove;
        this.type = type;
        this.prerequisites = prerequisites;
    }

    
    @Override
    protected String runInBackground(Void... voids) {
        HashMap<String,Object> task_params = new HashMap<>();
        String action = approve ? "massApprove" : "massDecline";
        // -1 means no filter: prerequisites 2 adds &prerequisites=2, while -1 adds nothing;
        // courseId follows the same rule.
        String prerequisitesString = (prerequisites != -1 ? "&prerequisites=" + prerequisites : "");
        String courseString = (courseId != -1 ? "&courseId=" + courseId : "");
        // search must be non-null; a non-empty value is percent-encoded, so a b is sent as a%20b.
        String searchString = (!search.isEmpty() ? "&search=" + Uri.encode(search) : "");
        // Only 0 selects live; any other value selects virtual.
        String typeString = type == 0 ? "live" : "virtual";
        String url = AppUtils.baseUrl + "academies/panel/event/" + typeString +"/actions.php?action=" + action +"&academyId="+academyId+"&masterId="+masterId+"&onlyUpcoming=false&predicate=name&reverse=false&start=0" + courseString + prerequisitesString + searchString;
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, task_params, null, true);
    }
    
}
