/*
 * Receives the result of a mention search and hands the parsed mentions to the edit text that
 * created it, which shows them in its popup. Errors that carry a message are shown through
 * AppUtils, and a null message is ignored.
 */
package core.pelviria.utils;

import core.pelviria.wall.S_Mention;

import app.stream.MentionList;

import java.util.ArrayList;

import core.schoox.utils.HttpHelper;
import org.json.JSONObject;

class MentionCallback implements HttpHelper.ResponseCallback {

    final PelviriaMentionableEditText editText;

    MentionCallback(PelviriaMentionableEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(JSONObject response) {
        MentionList mentionList = MentionList.parse(response);
        ArrayList<S_Mention> mentions = new ArrayList<>(mentionList.getMentions());
        editText.setPopupData(mentions);
    }

    @Override
    public void onError(String e) {
        if (e == null) {
            return;
        }
        AppUtils.showError(e);
    }

    @Override
    public void onFinish() {
        // do nothing
    }
}
