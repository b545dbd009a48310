package app.settings;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class DateFormatsTask extends HttpClient.JsonCallbackTask {

    public DateFormatsTask(HttpClient.ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The requested fields are the ones DateFormat2.parseList reads, alongside id.
        String urlSuffix = "api/v2/date-formats?fields=format,name,formatClient";
        return HttpClient.INSTANCE.doGetRequest(AppUtils.baseUrl + urlSuffix, true);
    }
}
