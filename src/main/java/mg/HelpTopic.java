package mg;

import org.json.JSONObject;

/**
 * One entry of the academy's help list: a title and subtitle, and either a URL or a type naming
 * an in-app form ("contact_support", "accessibility_feedback").
 */
public class HelpTopic implements java.io.Serializable {

    private String title;
    private String subtitle;
    private String url;
    private String type;

    /** Missing fields become "". */
    public static HelpTopic fromJson(JSONObject json) {
        HelpTopic topic = new HelpTopic();
        topic.title = json.optString("title");
        topic.subtitle = json.optString("subtitle");
        topic.url = json.optString("url");
        topic.type = json.optString("type");
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
