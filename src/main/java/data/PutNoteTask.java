package data;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class PutNoteTask extends HttpHelper.JsonCallbackTask {
    private HashMap params;

    public PutNoteTask(HashMap params, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.params = new HashMap<>();
        this.params.putAll(params);
    }

    @Override
    public String runInBackground(Void... voids) {
        // noteText is URL-encoded and appended as the text query value; a missing entry
        // is sent as the word null.
        String url = AppUtils.baseUrl + (String) params.get("serviceURL") + "?text=" + Uri.encode(String.valueOf(params.get("noteText")));
        return HttpHelper.INSTANCE.doPutRequest(url, true);
    }
}
