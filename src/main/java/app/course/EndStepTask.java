/*
 * Reports the end of a lecture attempt to the server and broadcasts the outcome locally. In the
 * background it sends a start-sync broadcast, issues a GET with the course and lecture ids in the
 * query string and parses the reply as StepProgress. On the main thread a null result stores the
 * URL in OfflineRequests for a later retry; otherwise end-sync is broadcast, then update-lecture
 * carrying the parsed progress.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.OfflineRequests;

public class EndStepTask  extends AsyncTask<Void,Void,StepProgress>{
    private Context context;
    private String requestUrl;
    /**
     * The ids are turned into strings once in the constructor so they can be concatenated into the
     * URL.
     */
    String courseId,lectureId;
    public EndStepTask(Context context,int courseId, int lectureId) {
        this.courseId = Integer.toString(courseId);
        this.lectureId = Integer.toString(lectureId);
        this.context = context;
    }

    public StepProgress requestEndStep(Void... params) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start-sync"));
        AppUtils.log("SYNC PROGRESS");
        // Kept in a field because deliverResult needs the same URL to save it after a failure;
        // AsyncTask makes this background write visible in onPostExecute.
        requestUrl =  AppUtils.baseUrl + "mobile/course_card.php?action=end_step_attempt&courseId="+courseId + "&lectureId=" + lectureId;
        String result = HttpHelper.INSTANCE.doGetRequest(requestUrl, true);
        AppUtils.log("sync progress:" + result);
        return StepProgress.parse(result);
    }

    protected void deliverResult(StepProgress result){

        super.onPostExecute(result);

        // On failure the URL is saved for a later request.
        if(result == null){
            OfflineRequests.save(requestUrl, false);


        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("end-sync"));
            Intent intent = new Intent("update-lecture");
            intent.putExtra("progressObject",result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public StepProgress doInBackground(Void... params) {
        return requestEndStep(params);
    }

    @Override
    protected void onPostExecute(StepProgress result) {
        deliverResult(result);
    }
}
