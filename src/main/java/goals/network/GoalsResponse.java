package goals.network;

import org.json.JSONObject;

/**
 * The answer to a goal change (status, goalId). A value still in progress is enabled; a failed
 * request gives id -1000 with its message as name.
 */
public class GoalsResponse {

    private boolean enabled;
    private long id;
    private String name;
    private int status = -1;
    private long goalId;

    /** Reads {status, goalId}. */
    public static GoalsResponse fromJson(JSONObject json) {
        GoalsResponse response = new GoalsResponse();
        response.status = json.optInt("status", -1);
        response.goalId = json.optLong("goalId");
        return response;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** True while the request is in progress: there is nothing to act on yet. */
    public boolean isHandled() {
        return enabled;
    }

    public int getStatus() {
        return status;
    }

    public long getGoalId() {
        return goalId;
    }
}
