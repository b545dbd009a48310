/*
 * Loads the categories of one library element through getItemCategories, combining element_id from
 * a copied map with the current academy id, and delivers the response string to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class OffsetTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public OffsetTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // Only element_id is read from the map. The academy comes from the application
            // singleton when the background step runs.
            String urlstr = AppUtils.baseUrl + "library/ajax/v2/get_element_categories.php?action=getItemCategories&academyId=" + Application_Pelviria.getInstance().getAcademy().getId() + "&libraryElementId=" + params.get("element_id");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
