/*
 * Builds the sessions API URL from a parameter map and performs a GET request in runInBackground,
 * with the response going to the callback given to the constructor. A non-empty loadMoreURL is
 * appended to the base URL as is; otherwise the URL is built from the range, state, topic, role
 * and search entries.
 */
package coaching;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class SessionsRequestTask extends HttpHelper.JsonCallbackTask {

  /**
   * Holds its own copy of the caller's entries, filled in the constructor, so keys added to or
   * removed from the caller's map later do not affect this task.
   */
  private HashMap requestParams = new HashMap<>();

  public SessionsRequestTask(
      HashMap requestParams,
      HttpHelper.ResponseCallback callback
  ) {
    super(callback);
    this.requestParams.putAll(requestParams);
  }


  @Override
  public String runInBackground(Void... params) {
    long academyId = Application_Pelviria.getInstance().getAcademy().getId();
    String url;
    long userId = Application_Pelviria.getInstance().getCurrentUserId();
    boolean enabled = Application_Pelviria.getInstance().getAcademy().isCoachingEnabled();

    if (AppUtils.emptyToNull((String)requestParams.get("loadMoreURL")) == null) {
      // States 0 and 4 send no states parameter; 4 sends statuses=2 and every other value sends
      // statuses=1, so states 3 gives &states=3&statuses=1. A role other than 0 also adds the
      // current user id.
      url = AppUtils.baseUrl + "api/v2/coaching/academies/" + academyId +"/sessions?" +
            "start=" + requestParams.get("start") +
            "&end=" + requestParams.get("end") +
            (("0".equalsIgnoreCase((String)requestParams.get("states")) || "4".equalsIgnoreCase((String)requestParams.get("states")))? "" : "&states=" + requestParams.get("states")) +
            ("4".equalsIgnoreCase((String)requestParams.get("states")) ? "&statuses=2" : "&statuses=1") +
            (requestParams.containsKey("topicIds") ? "&topicIds=" + requestParams.get("topicIds") : "") +
            (requestParams.containsKey("withoutTopic") ? "&withoutTopic=" + requestParams.get("withoutTopic") : "") +
            (requestParams.containsKey("coachingUserRole") && !"0".equalsIgnoreCase((String)requestParams.get("coachingUserRole")) ? "&coachingUserRole=" + requestParams.get("coachingUserRole") + "&userIds=" + userId : "" ) +
            "&fields=id,state,status&types=2,1&embed=topic,coaches,coachees,event,recurrent" + (enabled ? ",formOutcome" : "") +
            (requestParams.containsKey("userSearch") ? "&userSearch=" + requestParams.get("userSearch") : "") ;

    } else {
      url = AppUtils.baseUrl + requestParams.get("loadMoreURL");
    }

    return HttpHelper.INSTANCE.doGetRequest(url, true);
  }
}
