package filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter groups a list offers, with the filter its first load uses.
 */
public class EventFilterSet {

    private ArrayList filterGroups = new ArrayList();
    private CourseFilter courseFilter;

    /**
     * Reads the filter a list starts with from {"selected": {key: value}}; null when the text is
     * not a JSON object.
     */
    public static EventFilterSet parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            HashMap<String, String> values = new HashMap<>();
            JSONObject selected = json.optJSONObject("selected");
            for (Iterator<String> keys = selected == null ? null : selected.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, selected.optString(key));
            }
            EventFilterSet set = new EventFilterSet();
            set.courseFilter = new CourseFilter();
            set.courseFilter.setFilters(values);
            return set;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public ArrayList getFilters() {
        return filterGroups;
    }

    public void setFilterGroups(ArrayList filterGroups) {
        this.filterGroups = filterGroups;
    }

    public CourseFilter getCourseFilter() {
        return courseFilter;
    }

    public void setCourseFilter(CourseFilter courseFilter) {
        this.courseFilter = courseFilter;
    }
}
