/*
 * Carries an event's start and end times, two display flags and a text, filled field by field
 * through setters; being Serializable, it can travel whole inside a Bundle or Intent extra.
 */
package schedule;

import java.io.Serializable;

/**
 * When an event takes place, as sent with each waiting-list member.
 */
public class Schedule implements Serializable {

    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String text;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setText(String text) {
        this.text = text;
    }
}
