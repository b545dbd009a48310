/*
 * Sends a rating for an item as a GET request whose query carries the element_id and rate
 * parameters.
 */
package core.pelviria.content_library.content_card;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class RatingTask extends HttpHelper.JsonCallbackTask
{
    private HashMap params = new HashMap();

    public RatingTask(HashMap params, HttpHelper.ResponseCallback callback)
    {
        super(callback);
        this.params.putAll(params);
    }


    @Override protected String runInBackground(Void... voids)
    {
        // Both values are appended as given, without encoding, and a missing key becomes the text
        // null; a rate of 4 for id 12 gives id=12&rating=4.
        String url = AppUtils.baseUrl +
                "library/ajax/v2/set_rating.php?id=" + params.get("element_id") + "&rating=" + params.get("rate");

        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }

    @Override protected String doInBackground(Void... objects)
    {
        return runInBackground(objects);
    }
}
