package offlinedata;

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
}
