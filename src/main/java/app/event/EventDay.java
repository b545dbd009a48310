/*
 * Holds one day of an event schedule: UTC date, display start and end strings, topic, start and
 * end in epoch seconds, an optional list of EventSegment objects and status flags.
 * EventSchedule.fromJson creates each instance. segments stays null when the day's JSON has no
 * segments key, so readers must null-check it.
 */
package app.event;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDay implements Serializable {

    private String dateUtc;
    private String from;
    private String to;
    private String topic;
    /**
     * Seconds, not milliseconds: EventSchedule compares them with System.currentTimeMillis() /
     * 1000 to derive the status flags. Both are 0 when the JSON lacks them.
     */
    private long fromTimestamp;
    private long toTimestamp;
    private ArrayList segments;

    /**
     * upcoming, inProgress and completed are copied from server flags when present, otherwise
     * derived from the clock, in which case exactly one is true; current is not set by
     * EventSchedule.fromJson.
     */
    private boolean upcoming;
    private boolean inProgress;
    private boolean completed;
    private boolean current;

    public EventDay() {
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public String getFrom() {
        return from;
    }

    public long getFromTimestamp() {
        return fromTimestamp;
    }

    public ArrayList getSegments() {
        return segments;
    }

    public String getTopic() {
        return topic;
    }

    public long getToTimestamp() {
        return toTimestamp;
    }

    public String getTo() {
        return to;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromTimestamp(long fromTimestamp) {
        this.fromTimestamp = fromTimestamp;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setSegments(ArrayList segments) {
        this.segments = segments;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setToTimestamp(long toTimestamp) {
        this.toTimestamp = toTimestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }
}
