/*
 * Builds an event row's data from a dashboard JSON object and keeps it for display. Every field
 * except selected is set once by fromJson, and selected is the only one that changes later,
 * through setSelected. Text fields read with plain optString become "" when their key is missing,
 * while photo and offerCount stay null.
 */
package cc;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event of the events dashboard: its name, photo, type (0 ILT, 1 VC), bundle flag, offer and
 * attendee counts, attendance rate, dates ("yyyy-MM-dd": start and end of a bundle, the session
 * date of a single event with its "HH:mm" times and time zone) and extra info. selected marks the
 * row shown in the details pane.
 */
public class EventItem implements Serializable {

    private int eventId;
    private int eventType;
    private String name;
    private String photo;
    private boolean bundle;
    private String offerCount;
    private String attendeesCount;
    private String totalAttendeesCount;
    private String attendanceRate;
    private String startDate;
    private String endDate;
    private String sessionDate;
    private String startTime;
    private String endTime;
    private String timeZone;
    private String extraInfo;
    /**
     * Not read from JSON, so every parsed item starts unselected.
     */
    private boolean selected;

    /**
     * A missing numeric key becomes 0 and a missing isBundle becomes false, so an event without
     * eventType reads as type 0 (ILT). Counts and the rate are kept as text because optString
     * turns a numeric value into its string form, and nothing here parses them.
     */
    public static EventItem fromJson(JSONObject json) {
        EventItem item = new EventItem();
        item.eventId = json.optInt("eventId");
        item.eventType = json.optInt("eventType");
        item.name = json.optString("name");
        // photo and offerCount default to null rather than "", so a caller can tell a missing
        // value from an empty one.
        item.photo = json.optString("photo", null);
        item.bundle = json.optBoolean("isBundle");
        item.offerCount = json.optString("offerCount", null);
        item.attendeesCount = json.optString("attendeesCount");
        item.totalAttendeesCount = json.optString("totalAttendeesCount");
        item.attendanceRate = json.optString("attendanceRate");
        item.startDate = json.optString("startDate");
        item.endDate = json.optString("endDate");
        item.sessionDate = json.optString("sessionDate");
        item.startTime = json.optString("startTime");
        item.endTime = json.optString("endTime");
        item.timeZone = json.optString("timeZone");
        item.extraInfo = json.optString("extraInfo");
        return item;
    }

    public int getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isBundle() {
        return bundle;
    }

    public String getOfferCount() {
        return offerCount;
    }

    public String getAttendeesCount() {
        return attendeesCount;
    }

    public String getTotalAttendeesCount() {
        return totalAttendeesCount;
    }

    public String getAttendanceRate() {
        return attendanceRate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
