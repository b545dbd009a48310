/*
 * Runs a keyword search against the getDestinationsStructureForMobile action, sending the search
 * term with offset, destinationType and destinationAcademy from a copied map, and returns the
 * response string through the callback.
 */
package core.pelviria.content_library.content_card;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class LikeTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public LikeTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // Only the search term goes through Uri.encode. String.valueOf turns a missing term
            // into the text null before it is encoded, and the other values are sent as they are.
            String urlstr = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php?action=getDestinationsStructureForMobile&key=" + Uri.encode(String.valueOf(params.get("search"))) + "&offset=" + params.get("offset") + "&destinationType=" + params.get("destinationType") + "&acadId=" + params.get("destinationAcademy");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
