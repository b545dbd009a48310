package core.pelviria.utils;

import categories.ContentItem;
import core.schoox.utils.Application_Pelviria;

/**
 * Logs what people do with library content: the event, the element and the category it was
 * reached from.
 */
public class EventTracker {

    public static void logContentEvent(String event, ContentItem item, String categoryName) {
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "content", event, item.getId() + "/" + categoryName);
    }
}
