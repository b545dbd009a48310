/*
 * Requests a single library element by element_id for the current academy, building the URL in the
 * background method and passing the raw response string to the callback.
 */
package core.pelviria.content_library.content_card;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

public class ItemTask extends HttpHelper.JsonCallbackTask
    {
        private HashMap params = new HashMap();

        public ItemTask(HashMap params, HttpHelper.ResponseCallback callback) 
        {
            super(callback);
            this.params.putAll(params);
        }

        @Override
        protected String runInBackground(Void... voids) 
        {
            // The academy id is read when the task runs, not when it is built, and an absent
            // element_id is sent as the text null.
            String urlstr = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?acad_id=" + Application_Pelviria.getInstance().getAcademy().getId() + "&id=" + params.get("element_id");
            return HttpHelper.INSTANCE.doGetRequest(urlstr, true);
        }

        // Forwards the AsyncTask work to runInBackground
        @Override
        protected String doInBackground(Void... args) 
        {
            return runInBackground(args);
        }
    }
