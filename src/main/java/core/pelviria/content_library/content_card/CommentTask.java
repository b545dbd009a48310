package core.pelviria.content_library.content_card;

import android.net.Uri;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * GET request that adds a comment. The "element_id" and "comment" entries are copied from the
 * caller's map when the task is built.
 */
public class CommentTask extends HttpHelper.JsonCallbackTask
{
    private HashMap params = new HashMap();

    public CommentTask(HashMap params, HttpHelper.ResponseCallback callback)
    {
        super(callback);
        this.params.putAll(params);
    }


    @Override protected String runInBackground(Void... voids)
    {
        // The id is concatenated as given, the comment is URL-encoded, and a missing key appears as the text "null".
        String url = AppUtils.baseUrl +
                "library/ajax/v2/add_comment.php?id=" + params.get("element_id") + "&comment=" + Uri.encode(String.valueOf(params.get("comment")));

        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override protected String doInBackground(Void... objects)
    {
        return runInBackground(objects);
    }
}
