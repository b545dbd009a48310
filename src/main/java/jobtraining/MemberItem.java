package jobtraining;

import org.json.JSONObject;

/**
 * A trainee of a job training in its members list: id and name.
 */
public class MemberItem {

    private long traineeId;
    private String name;

    public static MemberItem fromJson(JSONObject json) {
        MemberItem item = new MemberItem();
        item.traineeId = json.optLong("id");
        item.name = json.optString("name");
        return item;
    }

    public long getTraineeId() {
        return traineeId;
    }

    public String getName() {
        return name;
    }
}
