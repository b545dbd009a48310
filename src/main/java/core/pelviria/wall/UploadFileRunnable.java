/*
 * Runs on the main thread to check and start the upload of a file chosen through the general file
 * picker. The MIME type comes from the picked URI through the callback's stored result.
 */
package core.pelviria.wall;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;

import files.PathUtils;

import java.io.File;

class UploadFileRunnable implements Runnable {
    private final FileSelectCallback callback;
    private final File file;

    UploadFileRunnable(FileSelectCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        final String ext = PathUtils.getExtension(file.getName());
        String mime = FilePickerUtils.getMimeType(Application_Pelviria.getInstance().getApplicationContext(), callback.result.getData().getData());
        AppUtils.logDebug("mime:" + mime);

        // Besides failing isMimeAllowed against the extension's type, any audio or video MIME type
        // is refused. Example: a URI reporting video/mp4 is rejected here even when isMimeAllowed
        // accepts it.
        if (!FilePickerUtils.isMimeAllowed(mime, PathUtils.getMimeType(ext)) || mime.contains("audio/") || mime.contains("video/")) {
            AppUtils.showMessage(callback.post, AppUtils.translate("File type not supported"));
            return;
        }
        // The activity is passed as the upload callback, so progress and completion arrive in its
        // DownloadManager handlers.
        DownloadManager.getInstance().uploadWithData(file, file.getName(), 0, false,
                false, callback.post, null, "");
    }
}
