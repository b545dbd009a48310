package filters;

import java.util.List;

import app.event.SortableListAdapter;

/**
 * The row of selected filter chips.
 */
public class ElementAdapter extends SortableListAdapter {

    public void setFilterGroups(List options) {
        setItems(options);
    }
}
