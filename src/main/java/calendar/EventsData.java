/*
 * Turns a month's answer into two lists, building each element with EventItem.fromJson and
 * LabelItem.fromJson. CalendarViewModel posts the result to its observers.
 */
package calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A month's calendar: its events and the labels of their categories. Empty until loaded.
 */
public class EventsData implements Serializable {

    /**
     * Both lists are final and created up front, so the getters never return null. A missing
     * events or labels array just leaves its list empty.
     */
    private final ArrayList<EventItem> events = new ArrayList<>();
    private final ArrayList<LabelItem> labels = new ArrayList<>();

    public static EventsData fromJson(JSONObject json) {
        EventsData data = new EventsData();
        JSONArray events = json.optJSONArray("events");
        // Putting the null check in the loop condition covers an absent array without a separate
        // if.
        for (int i = 0; events != null && i < events.length(); i++) {
            data.events.add(EventItem.fromJson(events.optJSONObject(i)));
        }
        JSONArray labels = json.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            data.labels.add(LabelItem.fromJson(labels.optJSONObject(i)));
        }
        return data;
    }

    public List<EventItem> getEvents() {
        return events;
    }

    public List<LabelItem> getLabels() {
        return labels;
    }
}
