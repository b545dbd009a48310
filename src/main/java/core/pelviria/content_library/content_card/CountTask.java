/*
 * Sends a GET for the getDestinationsStructureForMobile action, filling offset and destinationType
 * from its own copy of the map, and hands the response string to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class CountTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public CountTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // Values go in unencoded, and an absent key becomes the text null, because Java string
            // concatenation turns null into "null".
            String urlstr = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php?action=getDestinationsStructureForMobile&offset=" + params.get("offset") + "&destinationType=" + params.get("destinationType");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
