/*
 * Sends delete_group for one group and reports to the listener with that group's id either way:
 * true on success, and false on failure once the base class has shown its message.
 */
package core.pelviria.groups;

import android.content.Context;

import org.json.JSONObject;

/**
 * Deletes the group (action delete_group).
 */
public class DeleteGroupTask extends GroupTask {

    private final GroupActionListener listener;
    private final int groupId;

    public DeleteGroupTask(Context context, int groupId, GroupActionListener listener) {
        super(context, "action=delete_group&groupId=" + groupId);
        this.listener = listener;
        // The id is kept so that both callbacks can say which group the answer is for.
        this.groupId = groupId;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        listener.onGroupDeleted(true, groupId);
    }

    @Override
    protected void onFailure(JSONObject json) {
        // The base class shows its error message first, and only then does the card hear of the
        // failure.
        super.onFailure(json);
        listener.onGroupDeleted(false, groupId);
    }
}
