package qa;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import mg.AcademySession;

/**
 * The academy the user works in: its id, name, the labels it gives to the app's terms and its
 * session (help topics and forms).
 */
public class CourseFilter {

    private int id = -1;
    private String name;
    private Map<String, String> labels = new HashMap<>();
    private String labelsPattern;
    private boolean needsRefresh;
    private boolean categoryOptional;
    private AcademySession session;
    private String mainColor;
    private boolean themed;
    private boolean myTopicsEnabled;
    private boolean canViewProfiles;
    private filters.CourseFilter courseFilter = new filters.CourseFilter();

    /**
     * Reads id, name, labels (term to label) and the session (help topics and forms); the labels
     * pattern matches any of the terms.
     */
    public static CourseFilter fromJson(JSONObject json) {
        CourseFilter academy = new CourseFilter();
        academy.id = json.optInt("id", -1);
        academy.name = json.optString("name");
        academy.categoryOptional = json.optBoolean("categoryOptional");
        academy.session = AcademySession.fromJson(json.optJSONObject("session"));
        academy.mainColor = json.optString("mainColor", "#1F5FAF");
        academy.themed = json.optBoolean("isThemed");
        academy.myTopicsEnabled = json.optBoolean("myTopicsEnabled");
        academy.canViewProfiles = json.optBoolean("canViewProfiles");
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

    public AcademySession getSession() {
        return session;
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

    /** The academy's colour, "#RRGGBB" (the app's primary colour when it sends none). */
    public String getMainColor() {
        return mainColor;
    }

    public boolean isThemed() {
        return themed;
    }

    public boolean isMyTopicsEnabled() {
        return myTopicsEnabled;
    }

    public boolean canViewProfiles() {
        return canViewProfiles;
    }

    /** The sort and filter state lists of this academy start from. */
    public filters.CourseFilter getCourseFilter() {
        return courseFilter;
    }
}
