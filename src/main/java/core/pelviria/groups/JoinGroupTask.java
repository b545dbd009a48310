package core.pelviria.groups;

import android.content.Context;

import org.json.JSONObject;

/**
 * Joins the group (action 1, join_group), asks to join it (0, request_to_join) or cancels that
 * request (-1, cancel_join_request); the answer may carry the group's new info under "group".
 */
public class JoinGroupTask extends GroupTask {

    private final GroupActionListener listener;
    private final int action;

    public JoinGroupTask(Context context, GroupActionListener listener, int action, int groupId) {
        super(context, "action=" + (action == 1 ? "join_group" : action == 0 ? "request_to_join" : "cancel_join_request") + "&groupId=" + groupId);
        this.listener = listener;
        this.action = action;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        JSONObject group = json.optJSONObject("group");
        listener.onGroupEdited(true, action, group == null ? null : GroupInfo.fromJson(group));
    }

    @Override
    protected void onFailure(JSONObject json) {
        super.onFailure(json);
        listener.onGroupEdited(false, action, null);
    }
}
