package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.HttpClient;

public class FetchOptionsTask extends HttpClient.JsonCallbackTask {

    public FetchOptionsTask(HttpClient.ResponseCallback callback) {
        super(callback);
    }

    @Override
    public String runInBackground(Void... voids) {
        // Built on apiBaseUrl, unlike the other two-factor tasks, which use baseUrl.
        String url = AppUtils.apiBaseUrl + "api/v2/two-factor-authentication/options";
        return HttpClient.INSTANCE.doGetRequest(url, true);
    }
}
