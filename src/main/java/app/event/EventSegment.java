/*
 * Holds one timed part of a schedule day: a title, display start and end strings, start and end in
 * epoch seconds, and upcoming, in-progress and completed flags. EventSchedule.fromJson builds each
 * instance, requires both timestamps, derives the flags from the server or the clock, and adds the
 * segment to the owning EventDay's list.
 */
package app.event;

import java.io.Serializable;

public class EventSegment implements Serializable {

    private String title;
    private String from;
    private String to;
    private long fromTimestamp;
    private long toTimestamp;

    private boolean upcoming;
    private boolean inProgress;
    private boolean completed;

    public EventSegment() {
    }

    public String getFrom() {
        return from;
    }

    public long getFromTimestamp() {
        return fromTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTo() {
        return to;
    }

    public long getToTimestamp() {
        return toTimestamp;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToTimestamp(long toTimestamp) {
        this.toTimestamp = toTimestamp;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }
}
