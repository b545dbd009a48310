package calendar;

import java.io.Serializable;

/**
 * Where a calendar is shown: its title, the first day of its weeks (1 Monday to 7 Sunday) and the
 * link to all events, or null when there is none.
 */
public class CalendarSource implements Serializable {

    private final String title;
    private final int firstDayOfWeek;
    private final String allEventsLink;

    public CalendarSource(String title, int firstDayOfWeek, String allEventsLink) {
        this.title = title;
        this.firstDayOfWeek = firstDayOfWeek;
        this.allEventsLink = allEventsLink;
    }

    public String getTitle() {
        return title;
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public String getAllEventsLink() {
        return allEventsLink;
    }
}
