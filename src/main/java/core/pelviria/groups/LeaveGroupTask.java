package core.pelviria.groups;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaves the group (action leave_group), answered with the group as it stands after leaving under
 * "group".
 */
public class LeaveGroupTask extends GroupTask {

    private final GroupActionListener listener;

    public LeaveGroupTask(Context context, GroupActionListener listener, int groupId) {
        super(context, "action=leave_group&groupId=" + groupId);
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        listener.onGroupLeft(true, GroupInfo.fromJson(json.getJSONObject("group")), true);
    }

    @Override
    protected void onFailure(JSONObject json) {
        super.onFailure(json);
        listener.onGroupLeft(false, null, true);
    }
}
