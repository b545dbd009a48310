/*
 * Removes one user from an event's wait list with a POST to the live or virtual actions endpoint,
 * carrying academy, user and event ids in the query string and an empty form body.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class RemoveFromWaitListTask extends HttpHelper.JsonCallbackTask {
  
  private long academyId;
  private long userId;
  private long eventId;
  private boolean notRefuse;
  private int type;
  
  public RemoveFromWaitListTask(long academyId, long userId, long eventId, int type, boolean notRefuse,HttpHelper.ResponseCallback callback) {
    super(callback);
    this.academyId = academyId;
    this.eventId = eventId;
    this.userId = userId;
    this.notRefuse = notRefuse;
    this.type = type;
  }
  
  @Override
  protected String runInBackground(Void... voids) {
    HashMap<String,Object> task_params = new HashMap<>();
    // Type 0 means live; any other value means virtual.
    String typeString = type == 0 ? "live" : "virtual";
    // notRefuse false appends &refuse=1; true leaves it off.
    String
        url =
        AppUtils.baseUrl
            + "academies/panel/event/"
            + typeString
            + "/actions.php?action=removeUserFromWaitList&academyId="
            + academyId + "&userId=" + userId + "&eventId=" + eventId + (notRefuse ? "":"&refuse=1");
    return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, task_params, null, true);
  }
  
  
}
