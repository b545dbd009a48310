/*
 * Parses one calendar entry from JSON with opt getters, so an absent key becomes 0, false or an
 * empty string rather than failing. EventsData.fromJson creates one entry per element of the
 * answer's events array. The class is Serializable so lists of entries can be put into a Bundle,
 * as EventsDialogFragment does.
 */
package calendar;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One calendar entry: start and end in seconds, its category with the colours of its dot and row,
 * status, title and type ("socialEvent" rows are not opened).
 */
public class EventItem implements Serializable {

    /**
     * These hold seconds, so multiply by 1000 before passing them to Date or Calendar, which take
     * milliseconds.
     */
    private long startTime;
    private long endTime;
    private String category;
    private String color;
    private String textColor;
    private boolean allDay;
    private String status;
    private String title;
    private String type;

    public static EventItem fromJson(JSONObject json) {
        EventItem item = new EventItem();
        item.startTime = json.optLong("startTime");
        item.endTime = json.optLong("endTime");
        item.category = json.optString("category");
        item.color = json.optString("color");
        item.textColor = json.optString("textColor");
        // Falls back to false when the key is absent or is not a boolean.
        item.allDay = json.optBoolean("allDay");
        item.status = json.optString("status");
        item.title = json.optString("title");
        item.type = json.optString("type");
        return item;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
