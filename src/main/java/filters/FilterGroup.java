package filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A set of choices sent under one key. A "sorting" group's choices set "sortBy" to their value and
 * the key to their direction; other groups set the key to the chosen value.
 */
public class FilterGroup implements Serializable {

    private String key;
    private String title;
    private String type;
    private boolean multiSelect;
    private ArrayList<FilterOption> options = new ArrayList<>();

    /** Reads key, title, type, multiSelect and the options. */
    public static FilterGroup fromJson(JSONObject json) {
        FilterGroup group = new FilterGroup();
        group.key = json.optString("key");
        group.title = json.optString("title");
        group.type = json.optString("type");
        group.multiSelect = json.optBoolean("multiSelect");
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            group.options.add(FilterOption.fromJson(options.optJSONObject(i)));
        }
        return group;
    }

    /**
     * The options that the values select, in the groups' order, each with its group's key: the
     * chips of the current filter.
     */
    public static ArrayList selectedOptions(Map<String, String> values, List<FilterGroup> groups) {
        ArrayList<FilterOption> selected = new ArrayList<>();
        for (FilterGroup group : groups) {
            for (FilterOption option : group.options) {
                if (group.isSelected(option, values)) {
                    option.setKey(group.key);
                    selected.add(option);
                }
            }
        }
        return selected;
    }

    boolean isSorting() {
        return "sorting".equals(type);
    }

    boolean isSelected(FilterOption option, Map<String, String> values) {
        if (isSorting()) {
            return option.getValue().equals(values.get("sortBy")) && option.getSortDirection().equals(values.get(key));
        }
        return option.getValue().equals(values.get(key));
    }

    /** Puts the option's choice into the values. */
    void select(FilterOption option, Map<String, String> values) {
        if (isSorting()) {
            values.put("sortBy", option.getValue());
            values.put(key, option.getSortDirection());
        } else {
            values.put(key, option.getValue());
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList options) {
        this.options = options;
    }
}
