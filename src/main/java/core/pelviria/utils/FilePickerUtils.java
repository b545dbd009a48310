package core.pelviria.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

import files.PathUtils;

/**
 * Helpers for files the user picks and uploads.
 */
public class FilePickerUtils {

    /**
     * The MIME type that the file's extension names, or null when the extension is unknown.
     */
    public static String getFileType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtils.getExtension(file.getName()).toLowerCase());
    }

    /** Deletes the file at the path. */
    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
