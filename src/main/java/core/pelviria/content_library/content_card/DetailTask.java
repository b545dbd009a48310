/*
 * Fetches comments for one library element. The query takes count and element_id from a copied
 * parameter map plus the current academy id, and the response string goes to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class DetailTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public DetailTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            // putAll copies the caller's entries, so changing that map after construction doesn't
            // alter the request.
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            String urlstr = AppUtils.baseUrl + "library/ajax/v2/get_comments.php?count=" + params.get("count") + "&academyId=" + Application_Pelviria.getInstance().getAcademy().getId() + "&id=" + params.get("element_id");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
