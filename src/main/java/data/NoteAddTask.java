/*
 * Background task that adds a note by POSTing to AppUtils.baseUrl plus "serviceURL", with the note
 * sent as the "text" query parameter.
 */
package data;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class NoteAddTask extends HttpHelper.JsonCallbackTask {

    private HashMap params = new HashMap();

    public NoteAddTask(HashMap params, HttpHelper.ResponseCallback resultCall) {
        super(resultCall);
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        // Uri.encode escapes the note for the query string. If "noteText" is missing,
        // String.valueOf turns null into the four letters "null".
        String serviceURL = AppUtils.baseUrl + (String) params.get("serviceURL") + "?text=" + Uri.encode(String.valueOf(params.get("noteText")));
        return HttpHelper.INSTANCE.doPostRequest(serviceURL, true);

    }
}
