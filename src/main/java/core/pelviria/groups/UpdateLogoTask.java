package core.pelviria.groups;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an uploaded picture (its S3 key) the group's logo (action update_logo), answered with the
 * logo's URL under "logo" or a refusal whose "error" names why; the card (the context) is told.
 */
public class UpdateLogoTask extends GroupTask {

    public UpdateLogoTask(Context context, int groupId, String key) {
        super(context, "action=update_logo&groupId=" + groupId + "&key=" + Uri.encode(key));
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        ((RefreshListener) context).onLogoUploaded(json.getString("logo"));
    }

    @Override
    protected void onFailure(JSONObject json) {
        ((RefreshListener) context).onImageError(json == null ? "" : json.optString("error"));
    }
}
