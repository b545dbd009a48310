package app;

import java.io.Serializable;

/**
 * The event that an events list opens on: its id, or none (0).
 */
public class EventScope implements Serializable {

    private final long selectedEventId;

    public EventScope(long selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    public boolean isEmpty() {
        return selectedEventId == 0;
    }

    public long getSelectedEventId() {
        return selectedEventId;
    }
}
