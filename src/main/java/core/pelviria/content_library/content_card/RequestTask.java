/*
 * Sends a form POST whose URL and parameters are taken from the args map.
 */
package core.pelviria.content_library.content_card;

import java.util.HashMap;

import core.schoox.utils.HttpHelper;

public class RequestTask extends HttpHelper.JsonCallbackTask
{
    private String url;
    private HashMap args = new HashMap();
    private HashMap params = new HashMap();

    public RequestTask(HashMap args, HttpHelper.ResponseCallback callback)
    {
        super(callback);
        this.args = args;
    }


    @Override protected String runInBackground(Void... voids)
    {
        return HttpHelper.INSTANCE.doPostRequest(url,
                HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override protected String doInBackground(Void... voids)
    {
        return runInBackground(voids);
    }

    @Override protected void onPreExecute()
    {
        super.onPreExecute();
        // url stays null and params stays empty until this runs, so the request in runInBackground
        // depends on this step running first; params is replaced by the map stored under the
        // params key.
        url = (String) args.get("url");
        params = (HashMap) args.get("params");
    }
}
