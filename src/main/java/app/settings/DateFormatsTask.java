/*
 * Fetches the list of date formats by a GET on AppUtils.baseUrl plus a relative path limited to
 * the format, name and formatClient fields, returning the response text.
 */
package app.settings;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class DateFormatsTask extends HttpHelper.JsonCallbackTask {

    public DateFormatsTask(HttpHelper.ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String urlSuffix = "api/v2/date-formats?fields=format,name,formatClient";
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + urlSuffix, true);
    }
}
