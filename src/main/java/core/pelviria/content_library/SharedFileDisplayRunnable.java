/*
 * Runs on the main thread once the shared file is available. It checks the file's type and either
 * reports it as unsupported, or starts its upload and switches Activity_ExternalShareFile to a
 * success state. The MIME type comes from the content Uri first, with the file extension as a
 * fallback. On either path, it then schedules SharedFileDelayRunnable with itself 2000 ms later.
 */
package core.pelviria.content_library;

import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CompletionUtils;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.DownloadManager;

import categories.AssignmentItem;

import files.PathUtils;

import java.io.File;

import miraro.pelviria.R;

class SharedFileDisplayRunnable implements Runnable {

    final SharedFileLoadCallback callback;
    final File file;

    SharedFileDisplayRunnable(SharedFileLoadCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        // Appends the file size, in the readable units Formatter picks for the device, to the
        // share title.
        callback.owner.setTitle(callback.owner.getString(R.string.shareTitle) + " (" + Formatter.formatFileSize(callback.owner, file.length()) + ")");

        // The extension comes from the sanitized name, which is also the name given to the upload.
        String fileName = FileNameUtils.sanitizeFileName(file.getName());
        String fileExt = PathUtils.getExtension(fileName);

        String fileType = "";

        // Any exception from the Uri lookup leaves fileType empty, so the extension fallback runs.
        try {
            fileType = FilePickerUtils.getMimeType(callback.activity, callback.uri);
            AppUtils.log("mime:" + fileType);
        } catch (Exception e) {
            fileType = "";
        }


        // getMimeTypeFromExtension returns null for an unknown extension, so fileType can still be
        // null when checked below.
        if (fileType == null || fileType.isEmpty() || fileType.equals("")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            fileType = mime.getMimeTypeFromExtension(fileExt);
        }

        if (!FilePickerUtils.isSupportedType(fileType, fileExt)) {
            AppUtils.showMessage(callback.activity, AppUtils.translate("File type not supported"));
        } else {

            // The returned item's id and key are recorded, together with the file path, MIME type
            // and chosen academy id, through CompletionUtils.addPendingUpload.
            AssignmentItem uploadedItem = DownloadManager.getInstance().upload(
                    file, fileName, 0, true, true, null
            );

            CompletionUtils.addPendingUpload(callback.activity, uploadedItem.getId(),
                    file.getPath(), fileType, uploadedItem.getKey(),
                    Activity_ExternalShareFile.getAcademy(callback.owner).getId(), null);


            callback.owner.setTitle("");
            Activity_ExternalShareFile.getContainer(callback.owner).setVisibility(View.GONE);
            Activity_ExternalShareFile.getProgressBar(callback.owner).setVisibility(View.GONE);

            Activity_ExternalShareFile.getIconView(callback.owner).setImageResource(R.drawable.iconSuccess);

            Activity_ExternalShareFile.getMessageView(callback.owner).setVisibility(View.VISIBLE);
            Activity_ExternalShareFile.getMessageView(callback.owner).setText(callback.owner.getString(R.string.shareSuccessMessage));

        }

        new Handler().postDelayed(new SharedFileDelayRunnable(this), 2000);
    }


}
