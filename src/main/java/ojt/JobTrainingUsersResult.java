package ojt;

import core.pelviria.job_training_new.JobTrainingFilter;

import jobtraining.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a job training's users, as getJobTrainingUsers answers ("data.users"), with the
 * filter, offset and include-all flag of the request it answers. Null when the answer is not JSON.
 */
public class JobTrainingUsersResult {

    private final ArrayList<MemberItem> users = new ArrayList<>();
    private JobTrainingFilter filter;
    private int offset;
    private boolean includeAll;

    public static JobTrainingUsersResult fromJson(String json) {
        try {
            JobTrainingUsersResult result = new JobTrainingUsersResult();
            JSONArray users = new JSONObject(json).getJSONObject("data").getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                result.users.add(MemberItem.fromJson(users.getJSONObject(i)));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<MemberItem> getUsers() {
        return users;
    }

    public void setFilter(JobTrainingFilter filter) {
        this.filter = filter;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }
}
