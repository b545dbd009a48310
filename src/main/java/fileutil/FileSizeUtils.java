package fileutil;

import java.io.File;

/**
 * Measures files on disk.
 */
public class FileSizeUtils {

    /**
     * The total size in bytes of the files in the directory and its subdirectories.
     */
    public static long getDirectorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirectorySize(file) : file.length();
        }
        return size;
    }
}
