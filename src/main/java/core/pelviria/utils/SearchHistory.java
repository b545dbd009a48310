package core.pelviria.utils;

/**
 * The keyword of the last search, kept for the next list that opens; "" when there is none.
 */
public class SearchHistory {

    private static String lastKeyword = "";

    public static String getLastKeyword() {
        return lastKeyword;
    }

    public static void clear() {
        lastKeyword = "";
    }
}
