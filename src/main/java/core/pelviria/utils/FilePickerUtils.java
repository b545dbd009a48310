package core.pelviria.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

    /**
     * Unpacks the zip at zipPath into targetDir (a path ending in "/"), keeping its folders. False
     * when there is no zip there or an entry would land outside targetDir.
     */
    public static boolean unzip(String zipPath, String targetDir) throws IOException {
        File zip = new File(zipPath);
        if (!zip.isFile())
            return false;
        File target = new File(targetDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[64 * 1024];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(target.toPath()))
                    return false;
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return true;
    }

    /** Deletes the file at the path. */
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * The type that the content provider gives a content:// URI; for other URIs the type that the
     * extension names. Null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return context.getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtils.getExtension(uri.getPath()).toLowerCase());
    }

    /**
     * Images, video, audio, text, PDF and Office documents can be uploaded. Without a MIME type the
     * extension decides.
     */
    public static boolean isSupportedType(String mimeType, String extension) {
        String type = mimeType != null ? mimeType : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (type == null)
            return false;
        return type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/") || type.startsWith("text/")
                || type.equals("application/pdf") || type.equals("application/msword") || type.startsWith("application/vnd.ms-")
                || type.startsWith("application/vnd.openxmlformats-officedocument.");
    }

    /** Opens the system picker for any openable file; the launcher gets its result. */
    public static void launchPicker(ActivityResultLauncher launcher) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launcher.launch(intent);
    }

    /** A size in bytes as "512 B", "3.4 KB" or "1.2 MB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    public interface FileLoadCallback {
        void onFileReady(File file);
    }

    /**
     * Copies a picked file into the cache folder under its own name, off the main thread, and
     * hands the copy to the callback on the main thread (null when it could not be read).
     */
    public static class FileUriTask extends AsyncTask<Void, Void, File> {

        private final Context context;
        private final Uri uri;
        private final FileLoadCallback callback;

        public FileUriTask(Context context, Uri uri, FileLoadCallback callback) {
            this.context = context.getApplicationContext();
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = new File(context.getCacheDir(), new File(getDisplayName()).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /** The name the provider shows for a content:// URI, else the URI's last segment. */
        private String getDisplayName() {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst())
                        return cursor.getString(0);
                }
            }
            return uri.getLastPathSegment();
        }

        @Override
        protected void onPostExecute(File file) {
            callback.onFileReady(file);
        }
    }

    /**
     * The file system path of a picked file: a file:// URI's path, else the provider's data
     * column, else the URI's own path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return uri.getPath();
    }

    //region ----------------- GOALS AND CREDITS ---------------------

    /** True when the file exists and holds something. */
    public static boolean isValidFile(File file) {
        return file.isFile() && file.length() > 0;
    }

    /**
     * Opens the camera to take a picture into the cache folder; returns the picture's URI, which
     * the launcher's result refers to.
     */
    public static Uri openCamera(Context context, ActivityResultLauncher launcher) {
        File picture = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", picture);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
        return uri;
    }

    //endregion

    //region ----------------- WALL ---------------------

    /** Whether the picked file's MIME type is the one that its extension names. */
    public static boolean isMimeAllowed(String mimeType, String extensionMimeType) {
        return mimeType != null && mimeType.equals(extensionMimeType);
    }

    /** Opens the system picker for an image; the launcher gets its result. */
    public static void openImagePicker(ActivityResultLauncher launcher) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        launcher.launch(intent);
    }

    //endregion

    //region ----------------- GROUP CARD ---------------------

    /**
     * Asks an image editor to crop the picture in the proportions of minWidth x minHeight, at least
     * that size; the launcher gets the cropped picture's URI.
     */
    public static void startCrop(Context context, ActivityResultLauncher launcher, Uri uri, int minWidth, int minHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(uri, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", minWidth)
                .putExtra("aspectY", minHeight)
                .putExtra("outputX", minWidth)
                .putExtra("outputY", minHeight)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
    }

    //endregion

    //region ----------------- COURSE ITEMS ---------------------

    /** The icon of a file type (an extension or a file name): image, video, or any other file. */
    public static int getIconResource(String type) {
        String mimeType = String.valueOf(PathUtils.getMimeType(type));
        return mimeType.startsWith("image/") ? miraro.pelviria.R.drawable.file_type_image
                : mimeType.startsWith("video/") ? miraro.pelviria.R.drawable.file_type_video
                : miraro.pelviria.R.drawable.file_type_other;
    }

    //endregion
}
