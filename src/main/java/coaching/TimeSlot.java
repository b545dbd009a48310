package coaching;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One coaching session as the sessions list gives it: its id, topic, first coach and coachee and
 * its event's start and end (server date-times).
 */
public class TimeSlot implements Serializable {

    private long id;
    private String topicTitle = "";
    private String coachName = "";
    private String coacheeName = "";
    private String startTime;
    private String endTime;

    public static TimeSlot fromJson(JSONObject json) {
        TimeSlot slot = new TimeSlot();
        slot.id = json.optLong("id");
        JSONObject embedded = json.optJSONObject("_embedded");
        if (embedded != null) {
            JSONObject topic = embedded.optJSONObject("topic");
            if (topic != null) slot.topicTitle = topic.optString("title");
            JSONObject event = embedded.optJSONObject("event");
            if (event != null) {
                slot.startTime = event.optString("start");
                slot.endTime = event.optString("end");
            }
            slot.coachName = firstUserName(embedded.optJSONArray("coaches"));
            slot.coacheeName = firstUserName(embedded.optJSONArray("coachees"));
        }
        return slot;
    }

    /** "first last" of the first entry's user, "" when there is none. */
    private static String firstUserName(JSONArray people) {
        JSONObject user = people == null || people.length() == 0 || people.optJSONObject(0) == null ? null : people.optJSONObject(0).optJSONObject("user");
        return user == null ? "" : user.optString("firstName") + " " + user.optString("lastName");
    }

    public long getId() {
        return id;
    }

    /** The topic's title, or "Without Topic". */
    public String getTitle() {
        return AppUtils.nullIfEmpty(topicTitle) != null ? topicTitle : AppUtils.translate("Without Topic");
    }

    public String getCoachName() {
        return coachName;
    }

    public String getCoacheeName() {
        return coacheeName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
