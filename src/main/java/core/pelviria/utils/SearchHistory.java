package core.pelviria.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The searches made in this run of the app, oldest first; a search made again moves to the end.
 */
public class SearchHistory {

    private static final List<String> searches = new ArrayList<>();

    public static synchronized void add(String search) {
        searches.remove(search);
        searches.add(search);
    }

    /** A copy, which the caller may reorder. */
    public static synchronized List<String> getAll() {
        return new ArrayList<>(searches);
    }

    /** The last search made, or "". */
    public static synchronized String getLastKeyword() {
        return searches.isEmpty() ? "" : searches.get(searches.size() - 1);
    }

    public static synchronized void clear() {
        searches.clear();
    }
}
