/*
 * Fetches the two-factor options with a GET to a fixed path; TwoFactorRepository.getOptions
 * handles the JSON reply.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class FetchOptionsTask extends HttpHelper.JsonCallbackTask {

    /**
     * Takes no request data; only the callback differs between calls.
     */
    public FetchOptionsTask(HttpHelper.ResponseCallback callback) {
        super(callback);
    }

    @Override
    public String runInBackground(Void... voids) {
        // Built on baseUrl, like the other two-factor tasks.
        String url = AppUtils.baseUrl + "api/v2/two-factor-authentication/options";
        return HttpHelper.INSTANCE.doGetRequest(url, true);
    }
}
