package offlinedata;

/**
 * The queue of offline downloads, one for the app.
 */
public class DownloadQueue {

    private static DownloadQueue instance;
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
    }
}
