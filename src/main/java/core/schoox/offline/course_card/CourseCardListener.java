package core.schoox.offline.course_card;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.S3Downloader;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import offlinedata.CourseOfflineRepository;

/**
 * Receives the S3 download events of offline course content, one for the app. When a download it
 * follows ends, it stores the download's progress for the signed-in user (100 when finished, -1
 * when it failed) and tells each registered ProgressListener the file key, with the user's id.
 */
public class CourseCardListener implements S3Downloader.DownloadListener {

    private static CourseCardListener instance;
    private final List<ProgressListener> listeners = new ArrayList<>();
    /** The followed downloads: file key to bucket. */
    private final Map<String, String> downloads = new HashMap<>();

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

    /** Follows the download of the file key from the bucket. */
    public void addDownload(String key, String bucket) {
        downloads.put(key, bucket);
    }

    /** A SCORM package is unzipped on its first report, so only a download that ended reports. */
    private void downloadEnded(String key, int progress) {
        if (!downloads.containsKey(key)) return;
        downloads.remove(key);
        long userId = Long.parseLong(AppUtils.getPreferences(Application_Pelviria.getInstance()).getString("userid", "0"));
        new CourseOfflineRepository(Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao()).updateProgress(key, userId, progress);
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(key, userId);
        }
    }

    @Override
    public void onDownloadStarted(String key, long fileSize) {
    }

    @Override
    public void onDownloadCompleted(String key, long fileSize) {
        downloadEnded(key, 100);
    }

    @Override
    public void onDownloadProgress(String key, long fileSize, int percent, long totalBytes) {
    }

    @Override
    public void onDownloadPaused(String key, long fileSize) {
    }

    @Override
    public void onDownloadError(String key, long fileSize, Exception e) {
        downloadEnded(key, -1);
    }

    @Override
    public void onDownloadCanceled(String key, long fileSize) {
    }

    public interface ProgressListener {
        void onProgress(String key, long userId);
    }
}
