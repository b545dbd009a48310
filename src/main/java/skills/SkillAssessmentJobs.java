package skills;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import performance.review.tasks.SkillOption;

/**
 * The jobs whose skills a review assesses: the "jobs" of the reply's "data", each a SkillOption.
 */
public class SkillAssessmentJobs {

    private final ArrayList<SkillOption> jobs = new ArrayList<>();

    /** Null for a null or unreadable body. */
    public static SkillAssessmentJobs parse(String json) {
        if (json == null) return null;
        try {
            SkillAssessmentJobs result = new SkillAssessmentJobs();
            JSONArray list = new JSONObject(json).getJSONObject("data").getJSONArray("jobs");
            for (int i = 0; i < list.length(); i++) {
                result.jobs.add(SkillOption.parse(list.getJSONObject(i)));
            }
            return result;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList<SkillOption> getJobs() {
        return jobs;
    }
}
