package qa;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The academy the user works in: its id, name and the labels it gives to the app's terms.
 */
public class CourseFilter {

    private int id = -1;
    private boolean hasAllEvents;
    private boolean hasMyEvents;
    private String logoUrl;
    private String name;
    private Map<String, String> labels = new HashMap<>();
    private String labelsPattern;
    private boolean needsRefresh;
    private boolean categoryOptional;

    /** Reads id, name and labels (term to label); the labels pattern matches any of the terms. */
    public static CourseFilter fromJson(JSONObject json) {
        CourseFilter academy = new CourseFilter();
        academy.id = json.optInt("id", -1);
        academy.hasAllEvents = json.optBoolean("hasAllEvents");
        academy.hasMyEvents = json.optBoolean("hasMyEvents");
        academy.logoUrl = json.optString("logoUrl");
        academy.name = json.optString("name");
        academy.categoryOptional = json.optBoolean("categoryOptional");
        JSONObject jLabels = json.optJSONObject("labels");
        if (jLabels != null && jLabels.length() > 0) {
            StringBuilder pattern = new StringBuilder();
            for (Iterator<String> keys = jLabels.keys(); keys.hasNext(); ) {
                String term = keys.next();
                academy.labels.put(term, jLabels.optString(term));
                pattern.append(pattern.length() == 0 ? "" : "|").append(Pattern.quote(term));
            }
            academy.labelsPattern = pattern.toString();
        }
        return academy;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /** Whether content can be saved to the library without a category. */
    public boolean isCategoryOptional() {
        return categoryOptional;
    }

    public boolean hasLabels() {
        return !labels.isEmpty();
    }

    public Map getLabels() {
        return labels;
    }

    public String getLabelsPattern() {
        return labelsPattern;
    }

    public void setLabelsPattern(String labelsPattern) {
        this.labelsPattern = labelsPattern;
    }

    /** Whether the calendar offers all of the academy's events. */
    public boolean hasAllEvents() {
        return hasAllEvents;
    }

    /** Whether the calendar offers the user's own events. */
    public boolean hasMyEvents() {
        return hasMyEvents;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
