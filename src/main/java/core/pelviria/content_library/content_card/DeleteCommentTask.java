/*
 * Removes a comment with a GET request whose URL carries element_id and comment_id from the given
 * map; JsonCallbackTask passes the reply to the callback.
 */
package core.pelviria.content_library.content_card;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Removes one comment of an element, beside add_comment and get_comments.
 */
public class DeleteCommentTask extends HttpHelper.JsonCallbackTask {
    private final HashMap params = new HashMap();

    public DeleteCommentTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        // Copies the entries so that changes the caller makes to its map after construction don't
        // alter the request.
        this.params.putAll(params);
    }

    @Override
    protected String runInBackground(Void... voids) {
        // Values are joined as they are, without encoding; a missing key puts the text null into
        // the URL.
        String url = AppUtils.baseUrl + "library/ajax/v2/delete_comment.php?id=" + params.get("element_id") + "&comment_id=" + params.get("comment_id");
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
