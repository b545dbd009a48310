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
