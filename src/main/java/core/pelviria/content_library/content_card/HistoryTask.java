/*
 * Fetches an item's history with a GET request built from the element_id parameter; doInBackground
 * runs the request through runInBackground.
 */
package core.pelviria.content_library.content_card;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class HistoryTask extends HttpHelper.JsonCallbackTask
{
    private HashMap params = new HashMap();

    public HistoryTask(HashMap params, HttpHelper.ResponseCallback callback)
    {
        super(callback);
        this.params.putAll(params);
    }


    @Override protected String runInBackground(Void... voids)
    {
        // The id is appended without encoding, so a missing key appears as the text null.
        String url = AppUtils.baseUrl +
                "mobile/library.php?action=getHistory&elementId=" + params.get("element_id");

        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override protected String doInBackground(Void... objects)
    {
        return runInBackground(objects);
    }
}
