/*
 * Fires a GET request in the background and saves the URL in OfflineRequests when no response
 * comes back, so the call can be retried later.
 */
package app.course;

import android.content.Context;
import android.os.AsyncTask;

import core.schoox.utils.HttpHelper;
import core.pelviria.utils.OfflineRequests;

public class GetRequestTask extends AsyncTask<String,Void,Void>{
    private Context context;
    String url;

    public GetRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Expects at least one argument; with two or more, the first two are joined as base and
        // suffix and any others are ignored.
        if(params.length == 1){
            url = params[0];
        }else{
            url = params[0] + params[1];
        }
        if(HttpHelper.INSTANCE.doGetRequest(url,true)==null) {
           OfflineRequests.save(url,false);

        }
        return null;
    }

}
