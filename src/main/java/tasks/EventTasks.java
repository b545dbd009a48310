/*
 * Runs event requests as AsyncTasks that report each step to a TaskListener: onPreExecute calls
 * onTaskStarted on the main thread, doInBackground posts the form, and onPostExecute hands the
 * reply to onTaskFinished. The task passes itself each time, so one listener can tell several
 * running tasks apart.
 */
package tasks;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

/**
 * Event requests that report to a TaskListener.
 */
public class EventTasks {

    public interface TaskListener {
        void onTaskStarted(AsyncTask task);
        void onTaskProgress(AsyncTask task, Object response);
        void onTaskFinished(AsyncTask task, Object response);
    }

    /** Marks a user as attended at an event with the event's QR duration and passing score; finishes with the reply text. */
    public static class MarkAttendanceTask extends AsyncTask<Void, Void, String> {

        private final TaskListener listener;
        private final HashMap<String, Object> params = new HashMap<>();

        /**
         * All four values are turned into text here, so the form body needs no later conversion;
         * the listener must not be null, since it is called on start.
         */
        public MarkAttendanceTask(TaskListener listener, long userId, int eventId, int duration, int passingScore) {
            this.listener = listener;
            params.put("userId", String.valueOf(userId));
            params.put("eventId", String.valueOf(eventId));
            params.put("duration", String.valueOf(duration));
            params.put("passingScore", String.valueOf(passingScore));
        }

        @Override
        protected void onPreExecute() {
            listener.onTaskStarted(this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread, and the reply text is passed unchanged to onPostExecute.
            return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/events.php?action=markAttendance", HttpHelper.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            listener.onTaskFinished(this, response);
        }
    }
}
