package filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filters a list offers (its groups) and the filter it starts with.
 */
public class EventFilterSet {

    private ArrayList filters = new ArrayList<>();
    private CourseFilter courseFilter;

    /**
     * Reads {"filters": [groups], "selected": {key: value}}; null when the text is not such an
     * object.
     */
    public static EventFilterSet parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray groups = json.getJSONArray("filters");
            EventFilterSet set = new EventFilterSet();
            for (int i = 0; i < groups.length(); i++) {
                set.filters.add(FilterGroup.fromJson(groups.getJSONObject(i)));
            }
            HashMap<String, String> values = new HashMap<>();
            JSONObject selected = json.optJSONObject("selected");
            for (Iterator<String> keys = selected == null ? null : selected.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, selected.optString(key));
            }
            set.courseFilter = new CourseFilter();
            set.courseFilter.setParams(values);
            return set;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public ArrayList getFilters() {
        return filters;
    }

    public void setFilterGroups(ArrayList filters) {
        this.filters = filters;
    }

    public CourseFilter getCourseFilter() {
        return courseFilter;
    }

    public void setCourseFilter(CourseFilter courseFilter) {
        this.courseFilter = courseFilter;
    }
}
