package core.schoox.offline.course_card;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.S3Downloader;
import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the S3 download events of offline course content, one for the app, and tells each
 * registered ProgressListener whose file key moved on, with the signed-in user's id.
 */
public class CourseCardListener implements S3Downloader.DownloadListener {

    private static CourseCardListener instance;
    private final List<ProgressListener> listeners = new ArrayList<>();

    public static CourseCardListener getInstance() {
        if (instance == null) {
            instance = new CourseCardListener();
        }
        return instance;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(String key) {
        long userId = Long.parseLong(AppUtils.getPreferences(Application_Pelviria.getInstance()).getString("userid", "0"));
        for (ProgressListener listener : listeners) {
            listener.onProgress(key, userId);
        }
    }

    @Override
    public void onDownloadStarted(String key, long fileSize) {
        notifyListeners(key);
    }

    @Override
    public void onDownloadCompleted(String key, long fileSize) {
        notifyListeners(key);
    }

    @Override
    public void onDownloadProgress(String key, long fileSize, int percent, long totalBytes) {
        notifyListeners(key);
    }

    @Override
    public void onDownloadPaused(String key, long fileSize) {
        notifyListeners(key);
    }

    @Override
    public void onDownloadError(String key, long fileSize, Exception e) {
        notifyListeners(key);
    }

    @Override
    public void onDownloadCanceled(String key, long fileSize) {
        notifyListeners(key);
    }

    public interface ProgressListener {
        void onProgress(String key, long userId);
    }
}
