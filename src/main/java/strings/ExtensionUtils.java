package strings;

/**
 * Compares file extensions.
 */
public class ExtensionUtils {

    /** Whether the extension is the given one, whatever its case ("JPG" matches "jpg"). */
    public static boolean matches(String extension, String other) {
        return extension != null && extension.equalsIgnoreCase(other);
    }
}
