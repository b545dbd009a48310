package core.pelviria.utils;

/**
 * Helpers for the names that files are stored and uploaded under.
 */
public class FileNameUtils {

    /** Replaces each character other than letters, digits, '.', '-' and '_' with '_'. */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A number with two decimals, e.g. 12.5 gives "12.50". */
    public static String formatNumber(double number) {
        return String.format(java.util.Locale.US, "%.2f", number);
    }

    /** The English ordinal suffix of a number: 1 "st", 2 "nd", 3 "rd", 11-13 and others "th". */
    public static String getSuffix(int number) {
        if (number % 100 >= 11 && number % 100 <= 13) return "th";
        switch (number % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
