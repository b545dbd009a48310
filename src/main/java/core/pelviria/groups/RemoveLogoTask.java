package core.pelviria.groups;

import android.content.Context;

import org.json.JSONObject;

/**
 * Removes the group's logo (action remove_logo); the card (the context) is told when it is gone.
 */
public class RemoveLogoTask extends GroupTask {

    public RemoveLogoTask(Context context, int groupId) {
        super(context, "action=remove_logo&groupId=" + groupId);
    }

    @Override
    protected void onSuccess(JSONObject json) {
        ((RefreshListener) context).onLogoRemoved();
    }
}
