/*
 * Mutable holder for one dashboard section. Setters store values unchecked: type is not limited to
 * TYPE_EVENTS or TYPE_POLLS. setEvents and setPolls replace the list reference rather than copying
 * it.
 */
package xc;

import java.util.ArrayList;

/**
 * A section of a user's curriculum dashboard: its events or its polls.
 */
public class DashboardSection {

    public static final int TYPE_EVENTS = 1;
    public static final int TYPE_POLLS = 2;

    /**
     * A new section has type 0, which matches neither constant until setType is called.
     */
    private int type;
    private String title;
    private boolean collapsible;
    private boolean showHeader;
    /**
     * Both lists start empty, so an unset list is not null; setEvents or setPolls can still store
     * null.
     */
    private ArrayList events = new ArrayList();
    private ArrayList polls = new ArrayList();

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setEvents(ArrayList events) {
        this.events = events;
    }

    public void setPolls(ArrayList polls) {
        this.polls = polls;
    }
}
