/*
 * Builds a topic from JSON through fromJson. A missing discussionId becomes 0. A missing title or
 * info stays null rather than becoming "".
 */
package topics;

import org.json.JSONObject;

/** A discussion topic: its id, title and info text. */
public class TopicInfo {

    private int discussionId;
    private String title;
    private String info;

    public static TopicInfo fromJson(JSONObject json) {
        TopicInfo topic = new TopicInfo();
        topic.discussionId = json.optInt("discussionId");
        topic.title = json.optString("title", null);
        topic.info = json.optString("info", null);
        return topic;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
