/*
 * Parses an event's schedule response into calendar settings and a list of EventDay objects, each
 * optionally holding EventSegment objects. fromJson requires an event object with a days array,
 * and every segment needs both timestamps. A missing one throws, and the catch logs it and returns
 * null for the whole schedule. For each day and segment, the upcoming, in-progress and completed
 * flags come from the server when all three keys are present. Otherwise they come from comparing
 * the current epoch second with the from and to timestamps, so they reflect the moment of parsing.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSchedule extends FileEntry {

    private String eventName;
    private String timeOffset;
    private String iCalUrl;
    private ArrayList days;
    private String fileExtension;
    private String location;
    private long calendarStart;
    private long calendarEnd;
    private String calendarDescription;
    private boolean showAddToCalendar;

    public EventSchedule() {
    }


    public static EventSchedule fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            EventSchedule config = new EventSchedule();
            // Set before parsing, so a returned schedule has enabled false.
            config.setEnabled(false);

            try {
                JSONObject eventSchedule = jsonObject.getJSONObject("event");
                config.setEventName(eventSchedule.optString("eventName"));
                config.setTimeOffset(eventSchedule.optString("timeOffset"));
                config.setICalUrl(eventSchedule.optString("iCalUrl"));
                config.setFileExtension(eventSchedule.optString("fileExtension"));
                // When nullIfEmpty returns null for the location, an empty string is stored
                // instead; otherwise the value is read again and stored as is.
                config.setLocation(AppUtils.nullIfEmpty(eventSchedule.optString("location")) == null ? "" : eventSchedule.optString("location"));
                config.setCalendarStart(eventSchedule.optLong("calendarStart"));
                config.setCalendarEnd(eventSchedule.optLong("calendarEnd"));
                config.setCalendarDescription(eventSchedule.optString("calendarDescription"));
                config.setShowAddToCalendar(eventSchedule.optBoolean("showAddToCalendar"));

                ArrayList days = new ArrayList();
                // days is mandatory: getJSONArray throws when it is absent or not an array,
                // failing the whole schedule.
                JSONArray daysArr = eventSchedule.getJSONArray("days");
                for (int i = 0; i < daysArr.length(); i++) {
                    EventDay day = new EventDay();
                    JSONObject dayObj = daysArr.getJSONObject(i);
                    day.setDateUtc(dayObj.optString("dateUTC"));
                    day.setFrom(dayObj.optString("from"));
                    day.setTo(dayObj.optString("to"));
                    // topic defaults to an empty string explicitly; the day timestamps use
                    // optLong, so absent ones are 0.
                    day.setTopic(dayObj.optString("topic", ""));
                    day.setFromTimestamp(dayObj.optLong("from_timestamp"));
                    day.setToTimestamp(dayObj.optLong("to_timestamp"));

                    // Server flags are used only when all three keys exist, and each is true only
                    // for the integer 1, so 2 or 0 both read as false. A partial set falls back to
                    // the clock.
                    if (dayObj.has("upcoming") && dayObj.has("in_progress") && dayObj.has("completed")) {
                        day.setUpcoming(dayObj.getInt("upcoming") == 1);
                        day.setInProgress(dayObj.getInt("in_progress") == 1);
                        day.setCompleted(dayObj.getInt("completed") == 1);
                    } else {
                        // Example: with from 1000 and to 2000, a current second of 999 gives
                        // upcoming, 1500 gives in progress, and 2000 or later gives completed,
                        // since the end bound is exclusive. A day with both timestamps 0 is always
                        // completed.
                        long currentTimestamp = System.currentTimeMillis() / 1000L;
                        if (currentTimestamp < day.getFromTimestamp()) {
                            day.setUpcoming(true);
                            day.setInProgress(false);
                            day.setCompleted(false);
                        } else if (currentTimestamp < day.getToTimestamp()) {
                            day.setUpcoming(false);
                            day.setInProgress(true);
                            day.setCompleted(false);
                        } else {
                            day.setUpcoming(false);
                            day.setInProgress(false);
                            day.setCompleted(true);
                        }
                    }

                    // Without a segments key the day's segments stay null instead of an empty
                    // list.
                    if (dayObj.has("segments")) {
                        ArrayList segments = new ArrayList();

                        JSONArray segmentsArr = dayObj.getJSONArray("segments");
                        for (int j = 0; j < segmentsArr.length(); j++) {
                            EventSegment segment = new EventSegment();
                            JSONObject segmentObj = segmentsArr.getJSONObject(j);
                            segment.setTitle(segmentObj.optString("title"));
                            segment.setFrom(segmentObj.optString("from"));
                            segment.setTo(segmentObj.optString("to"));
                            // Unlike the day timestamps these use getLong, so a segment without
                            // from_timestamp or to_timestamp fails the whole schedule.
                            segment.setFromTimestamp(segmentObj.getLong("from_timestamp"));
                            segment.setToTimestamp(segmentObj.getLong("to_timestamp"));

                            // Same rule as for days: server flags when all three keys exist,
                            // otherwise the clock comparison with an exclusive end.
                            if (segmentObj.has("upcoming") && segmentObj.has("in_progress") && segmentObj.has("completed")) {
                                segment.setUpcoming(segmentObj.getInt("upcoming") == 1);
                                segment.setInProgress(segmentObj.getInt("in_progress") == 1);
                                segment.setCompleted(segmentObj.getInt("completed") == 1);
                            } else {
                                long currentTimestamp = System.currentTimeMillis() / 1000L;
                                if (currentTimestamp < segment.getFromTimestamp()) {
                                    segment.setUpcoming(true);
                                    segment.setInProgress(false);
                                    segment.setCompleted(false);
                                } else if (currentTimestamp < segment.getToTimestamp()) {
                                    segment.setUpcoming(false);
                                    segment.setInProgress(true);
                                    segment.setCompleted(false);
                                } else {
                                    segment.setUpcoming(false);
                                    segment.setInProgress(false);
                                    segment.setCompleted(true);
                                }
                            }

                            segments.add(segment);
                        }
                        day.setSegments(segments);
                    }

                    days.add(day);
                }
                config.setDays(days);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }

            return config;
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setShowAddToCalendar(boolean showAddToCalendar) {
        this.showAddToCalendar = showAddToCalendar;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setICalUrl(String iCalUrl) {
        this.iCalUrl = iCalUrl;
    }

    public String getCalendarDescription() {
        return calendarDescription;
    }

    public long getCalendarEnd() {
        return calendarEnd;
    }

    public long getCalendarStart() {
        return calendarStart;
    }

    /**
     * Returns the raw list typed as EventDay; every element that fromJson adds is an EventDay.
     */
    public ArrayList<EventDay> getDays() {
        return days;
    }

    public String getEventName() {
        return eventName;
    }

    public String getLocation() {
        return location;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    public boolean isShowAddToCalendar() {
        return showAddToCalendar;
    }

    public void setCalendarDescription(String calendarDescription) {
        this.calendarDescription = calendarDescription;
    }

    public void setCalendarEnd(long calendarEnd) {
        this.calendarEnd = calendarEnd;
    }

    public void setCalendarStart(long calendarStart) {
        this.calendarStart = calendarStart;
    }

    public void setDays(ArrayList days) {
        this.days = days;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
