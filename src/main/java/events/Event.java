/*
 * Parses one event of the events list from a JSON object. fromJson reads each field with an opt
 * call, so a missing key gives 0, false or an empty string rather than an exception. A nested
 * courseInfo object becomes a CourseInfo holding its type and name. After parsing, only the seat
 * and attendee counts can change, through their setters. Both classes implement Serializable, so
 * an Event can be serialized together with its CourseInfo.
 */
package events;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event of the events list: id, type (0 ILT, 1 VC), title, image, start in seconds, seats and
 * attendees, the user's attendance status, its sub-events and offers, location, archived and
 * canceled flags, and the course or learning path it belongs to, if any.
 */
public class Event implements Serializable {

    private int id;
    private int eventType;
    private String title;
    private String imageUrl;
    private long startTimestamp;
    private int availableSeats;
    private int attendeeCount;
    private String attendingStatus;
    private int subEventCount;
    private int offerCount;
    private String location;
    private boolean archived;
    private boolean canceled;
    private CourseInfo courseInfo;

    public static Event fromJson(JSONObject json) {
        // json must be non-null; for example, an empty object yields an event with id 0, type 0,
        // empty strings and both flags false.
        Event event = new Event();
        event.id = json.optInt("id");
        event.eventType = json.optInt("type");
        event.title = json.optString("title");
        event.imageUrl = json.optString("imageUrl");
        event.startTimestamp = json.optLong("startTimestamp");
        event.availableSeats = json.optInt("availableSeats");
        event.attendeeCount = json.optInt("attendeeCount");
        event.attendingStatus = json.optString("attendingStatus");
        event.subEventCount = json.optInt("subEventCount");
        event.offerCount = json.optInt("offerCount");
        event.location = json.optString("location");
        event.archived = json.optBoolean("archived");
        event.canceled = json.optBoolean("canceled");
        // optJSONObject gives null when courseInfo is absent or is not an object; getCourseInfo
        // then returns null, so callers must check it before reading type or name.
        JSONObject course = json.optJSONObject("courseInfo");
        event.courseInfo = course == null ? null : new CourseInfo(course.optString("type"), course.optString("name"));
        return event;
    }

    public int getId() {
        return id;
    }

    public int getEventType() {
        return eventType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Depends only on availableSeats: 3 gives true, while 0 or a negative count gives false; a
     * value set through setAvailableSeats shows here at once.
     */
    public boolean hasSeatsAvailable() {
        return availableSeats > 0;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    /**
     * Seats and attendees are the only fields that can change after fromJson; every other field
     * keeps its parsed value.
     */
    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public String getAttendingStatus() {
        return attendingStatus;
    }

    public int getSubEventCount() {
        return subEventCount;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public String getLocation() {
        return location;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    /** The course ("course") or learning path ("curriculum") an event belongs to. */
    public static class CourseInfo implements Serializable {

        private final String type;
        private final String name;

        /**
         * Package-private, so only code in the events package, such as fromJson, can create a
         * CourseInfo.
         */
        CourseInfo(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
