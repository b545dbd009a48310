/*
 * Deletes everything inside the app's cache directory but keeps the directory itself.
 */
package core.pelviria.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder.
 */
public class CacheCleaner {

    private final File cacheDir;

    public CacheCleaner(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void clear() {
        delete(cacheDir.listFiles());
    }

    private static void delete(File[] files) {
        if (files == null) return;
        for (File file : files) {
            // Children go first because File.delete fails on a non-empty directory. listFiles
            // gives null for a plain file, which ends the recursion.
            delete(file.listFiles());
            file.delete();
        }
    }
}
