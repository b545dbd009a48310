/*
 * Parses an event members JSON object into a response holding EventMember items. fromJson has
 * three outcomes: a null object yields a response with an empty list, a missing or malformed
 * members array yields null, and otherwise every array entry becomes one member with its schedule.
 */
package app.event;

import schedule.Schedule;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventMembersResponse extends FileEntry {

  private ArrayList<EventMember> members;

  public static EventMembersResponse fromJson(JSONObject object) {

    EventMembersResponse pending = new EventMembersResponse();
    pending.setEnabled(false);

    ArrayList<EventMember> member = new ArrayList<>();
    EventMember pen;
    if (object != null) {

      try {

        // getJSONArray throws when members is missing or not an array, which the catch turns into
        // a null result rather than an empty list.
        JSONArray penditem = object.getJSONArray("members");

        for (int count = 0; count < penditem.length(); count++) {
          pen = new EventMember();

          JSONObject data = penditem.getJSONObject(count);
          // The opt getters never throw on a missing key: they give 0, false or an empty string,
          // so partial entries still parse.
          pen.setId(data.optLong("id"));
          pen.setUserId(data.optLong("userId"));
          pen.setEventId(data.optLong("eventId"));
          pen.setRegisteredAt(data.optLong("registeredAt"));
          pen.setShowApprove(data.optBoolean("showApprove"));
          pen.setCanAddUserToEvent(data.optBoolean("canAddUserToEvent"));
          // Name keys are all lower case here, unlike the camelCase of the other keys.
          pen.setFirstName(data.optString("firstname"));
          pen.setLastName(data.optString("lastname"));
          pen.setMiddleName(data.optString("middlename"));
          pen.setThumb(data.optString("thumb"));
          pen.setEventDate(data.optString("eventDate"));
          pen.setEventTitle(data.optString("eventTitle"));
          pen.setCannotAddUserToEventReason(data.optString("cannotAddUserToEventReason"));

          Schedule schedule = new Schedule();

          schedule.setStartTime(data.optLong("startTime"));
          schedule.setEndTime(data.optLong("endTime"));
          schedule.setSameDate(data.optBoolean("sameDate"));
          schedule.setShowHour(data.optBoolean("showHour"));
          schedule.setText(data.optString("text"));
          pen.setSchedule(schedule);

          member.add(pen);
        }

      } catch (Exception e) {
        AppUtils.logException(e);
        return null;
      }

    }
    pending.setMembers(member);

    return pending;
  }

  public ArrayList getMembers() {
    return members;
  }

  public void setMembers(ArrayList members) {
    this.members = members;
  }
}
