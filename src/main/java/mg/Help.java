package mg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The academy's help section: its title and its topics, in the server's order.
 */
public class Help implements java.io.Serializable {

    private String title;
    private List topics = new ArrayList();

    /** A null section gives no title and no topics. */
    public static Help fromJson(JSONObject json) {
        Help help = new Help();
        if (json == null) return help;
        help.title = json.optString("title", null);
        JSONArray jTopics = json.optJSONArray("topics");
        for (int i = 0; jTopics != null && i < jTopics.length(); i++) {
            help.topics.add(HelpTopic.fromJson(jTopics.optJSONObject(i)));
        }
        return help;
    }

    public String getTitle() {
        return title;
    }

    public List getTopics() {
        return topics;
    }
}
