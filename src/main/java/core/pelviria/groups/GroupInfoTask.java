/*
 * Requests get_group_card for one group id and gives the parsed GroupModel to the listener. On
 * failure only the base class's message is shown, and the listener hears nothing.
 */
package core.pelviria.groups;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the group card (action get_group_card).
 */
public class GroupInfoTask extends GroupTask {

    private final GroupCardListener listener;

    public GroupInfoTask(Context context, GroupCardListener listener, int groupId) {
        super(context, "action=get_group_card&groupId=" + groupId);
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        // A JSONException thrown here, for example when there is no "group" object, is turned into
        // a failure by GroupTask.onPostExecute.
        listener.onGroupReceived(GroupModel.fromJson(json));
    }
}
