/*
 * Requests the getDestinationsStructureForMobile action with offset and destinationType, adding
 * destinationId taken from the academy_id entry of its copied map, and passes the response string
 * to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class LikeStatusTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public LikeStatusTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // The map key is academy_id while the query name is destinationId. Values are
            // concatenated without URL encoding, so absent keys appear as null.
            String urlstr = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php?action=getDestinationsStructureForMobile&offset=" + params.get("offset") + "&destinationType=" + params.get("destinationType") + "&destinationId=" + params.get("academy_id");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
