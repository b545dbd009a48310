package files;

/**
 * Splits file paths into their parts.
 */
public class PathUtils {

    /**
     * The last segment of the path, e.g. "report.pdf" for "/data/files/report.pdf".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The text after the file name's last dot, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The MIME type that an extension, or a file name's extension, names; null when it is unknown. */
    public static String getMimeType(String name) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }
}
