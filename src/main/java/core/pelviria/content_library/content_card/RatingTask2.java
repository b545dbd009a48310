/*
 * Sends a toggleFavorite action for one library element, taking academy_id, element_id and
 * favorite from a copied map, and passes the response string to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class RatingTask2 extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public RatingTask2(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // The casts require String values: a non-String entry throws ClassCastException on the
            // worker thread, while a missing one becomes null in the URL.
            String urlstr = AppUtils.baseUrl + "library/ajax/v2/actions.php?action=toggleFavorite&acad_id=" + (String) params.get("academy_id") + "&id=" + (String) params.get("element_id") + "&isFavorite=" + (String) params.get("favorite");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
