package offlinedata;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of offline downloads, one for the app.
 */
public class DownloadQueue {

    private static DownloadQueue instance;
    private final List<QueueListener> listeners = new ArrayList<>();
    private boolean running;
    private boolean wifiOnly;

    public static synchronized DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    /** Lectures whose download status was asked for, answered when the queue runs. */
    private final java.util.Map<Long, StatusCallback> statusRequests = new java.util.concurrent.ConcurrentHashMap<>();

    /** Asks for the status of the signed-in user's download of the lecture. */
    public void requestStatus(long lectureId, StatusCallback callback) {
        statusRequests.put(lectureId, callback);
    }

    /** Runs the queue as it was last started, answering the status requests on a background thread. */
    public void start() {
        start(false, wifiOnly, false);
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            OfflineDao dao = core.schoox.db.offline.Database_Offline.getInstance(core.schoox.utils.Application_Pelviria.getInstance()).offlineDao();
            long userId = Long.parseLong(core.pelviria.utils.AppUtils.getPreferences(core.schoox.utils.Application_Pelviria.getInstance()).getString("userid", "0"));
            for (Long lectureId : new ArrayList<>(statusRequests.keySet())) {
                StatusCallback callback = statusRequests.remove(lectureId);
                if (callback == null) continue;
                List<LectureDownload> downloads = dao.getDownloads(java.util.Collections.singletonList(lectureId), userId);
                callback.onStatus(new ImageConfig(downloads.isEmpty() ? 0 : downloads.get(0).getProgress()));
            }
        });
    }

    public void stop() {
        running = false;
    }

    /** Receives a lecture's download status. */
    public interface StatusCallback {
        void onStatus(ImageConfig status);
    }

    /** Starts working through the queued downloads. */
    public void start(boolean restart, boolean wifiOnly, boolean notify) {
        if (running && !restart) return;
        this.wifiOnly = wifiOnly;
        running = true;
        for (QueueListener listener : new ArrayList<>(listeners)) {
            listener.onRunningChanged(true);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void addListener(QueueListener listener) {
        listeners.add(listener);
    }

    public void removeListener(QueueListener listener) {
        listeners.remove(listener);
    }

    /** Told when the queue starts or stops running. */
    public interface QueueListener {
        void onRunningChanged(boolean running);
    }
}
