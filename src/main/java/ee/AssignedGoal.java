package ee;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goal assigned to the user: title, image and progress in percent (null when it has none).
 */
public class AssignedGoal implements Serializable {

    private String title;
    private String imageUrl;
    private Integer progress;

    /** Reads {title, image, progress}; a missing or null progress stays null. */
    public static AssignedGoal fromJson(JSONObject json) {
        AssignedGoal goal = new AssignedGoal();
        goal.title = json.optString("title");
        goal.imageUrl = json.optString("image");
        goal.progress = json.isNull("progress") ? null : json.optInt("progress");
        return goal;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getProgress() {
        return progress;
    }
}
