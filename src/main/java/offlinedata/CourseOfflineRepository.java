package offlinedata;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's offline courses, read through the offline database.
 */
public class CourseOfflineRepository {

    private static List<String> userDownloads = new ArrayList<>();
    private final OfflineDao dao;

    public CourseOfflineRepository(OfflineDao dao) {
        this.dao = dao;
    }

    /** Loads the user's downloads, which the offline screens then show. */
    public void loadForUser(long userId) {
        userDownloads = dao.getDownloadKeys(userId);
    }

    /** Reads the paths of the downloaded files on a background thread and calls back on it. */
    public void getOfflineFiles(OfflineFilesCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> callback.onFilesLoaded(dao.getFilePaths()));
    }

    public interface OfflineFilesCallback {
        void onFilesLoaded(List<String> files);
    }
}
