package filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter groups a list offers, with the filter its first load uses.
 */
public class EventFilterSet {

    private ArrayList filterGroups = new ArrayList();
    private CourseFilter courseFilter;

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

    /**
     * Reads {"filters": [{key, title, type, options: [{id, name}]}], "selected": {key: value}}; null
     * when the text is not such an object.
     */
    public static EventFilterSet parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray jGroups = json.getJSONArray("filters");
            ArrayList groups = new ArrayList();
            for (int i = 0; i < jGroups.length(); i++) {
                JSONObject jGroup = jGroups.getJSONObject(i);
                FilterGroup group = new FilterGroup();
                group.setKey(jGroup.optString("key"));
                group.setTitle(jGroup.optString("title"));
                group.setType(jGroup.optString("type"));
                ArrayList options = new ArrayList();
                JSONArray jOptions = jGroup.optJSONArray("options");
                for (int j = 0; jOptions != null && j < jOptions.length(); j++) {
                    options.add(FilterOption.fromJson(jOptions.getJSONObject(j)));
                }
                group.setOptions(options);
                groups.add(group);
            }
            HashMap<String, String> values = new HashMap<>();
            JSONObject selected = json.optJSONObject("selected");
            for (Iterator<String> keys = selected == null ? null : selected.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, selected.optString(key));
            }
            EventFilterSet set = new EventFilterSet();
            set.setFilterGroups(groups);
            set.setCourseFilter(new CourseFilter());
            set.getCourseFilter().setFilters(values);
            return set;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
