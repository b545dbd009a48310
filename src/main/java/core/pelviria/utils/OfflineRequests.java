package core.pelviria.utils;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Pelviria;

/**
 * Requests that failed, kept in the offline database to be sent again later.
 */
public class OfflineRequests {

    /** Queues the request's URL; post tells whether it is sent as a POST. */
    public static void save(String url, boolean post) {
        Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao().saveRequest(url, post);
    }
}
