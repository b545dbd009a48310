package core.pelviria.wall;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Loads the brands a wall post can be published under (BrandSelection reads the answer).
 */
class BrandLoadTask extends HttpHelper.JsonCallbackTask {

    BrandLoadTask(HttpHelper.ResponseCallback callback) {
        super(callback);
    }

    @Override
    protected String runInBackground(Void... params) {
        return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "stream/wall.php?type=getBrands", true);
    }
}
