package filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A group of filter choices sent under one key. A "sorting" group's choices carry the sort field
 * as value and the direction (sent under the group's key, with the field under "sortBy").
 */
public class FilterGroup implements Serializable {

    private String title;
    private String key;
    private String type;
    private boolean multiSelect = true;
    private ArrayList<FilterOption> options = new ArrayList<>();

    /** The choices that the values select, one per group at most, each tagged with its group's key. */
    public static ArrayList selectedOptions(Map<String, String> values, ArrayList groups) {
        ArrayList<FilterOption> selected = new ArrayList<>();
        for (Object item : groups) {
            FilterGroup group = (FilterGroup) item;
            String value = values.get(group.key);
            for (FilterOption option : group.options) {
                boolean match = "sorting".equals(group.type)
                        ? option.getSortField().equals(values.get("sortBy")) && option.getSortDirection().equalsIgnoreCase(value)
                        : option.getValue().equals(value);
                if (match) {
                    option.setKey(group.key);
                    selected.add(option);
                    break;
                }
            }
        }
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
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

    /** The language group: its choices are sent under "lang". */
    public boolean isLanguageFilter() {
        return "lang".equals(key);
    }
}
