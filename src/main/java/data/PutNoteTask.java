package data;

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
        // noteText is appended as the text query value exactly as given; a missing entry
        // concatenates as the word null.
        String url = AppUtils.baseUrl + (String) params.get("serviceURL") + "?text=" + (String) params.get("noteText");
        return HttpHelper.INSTANCE.doPutRequest(url, true);
    }
}
