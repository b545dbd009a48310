package app.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a course in the step configurator: its id, type, title and the days after which it
 * unlocks, under the keys that saveConfiguratorV2 sends back.
 */
public class CourseStep implements Serializable {

    private int id;
    private int type;
    private int unlockDays;
    private String title;

    /** The steps of a JSON array, in its order. */
    public static List parseList(String json) throws JSONException {
        List steps = new ArrayList();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jStep = array.getJSONObject(i);
            CourseStep step = new CourseStep();
            step.id = jStep.optInt("id");
            step.type = jStep.optInt("type");
            step.unlockDays = jStep.optInt("unlock_days");
            step.title = jStep.optString("title");
            steps.add(step);
        }
        return steps;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUnlockDays() {
        return unlockDays;
    }

    public String getTitle() {
        return title;
    }
}
