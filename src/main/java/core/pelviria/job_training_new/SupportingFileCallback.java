/*
 * Handles a file picked on the Activity_JobTrainingTaskTrainer screen: it checks the file type,
 * starts the upload and records the file as pending. Support is decided by the extension. An
 * unsupported file shows a toast and resets the screen's upload state. A supported file is wrapped
 * in a SupportingFile tagged with the screen's current upload type and added to the pending list.
 * For the "saveSupportingDocument" type, the supporting-document view also keeps the upload item
 * as its tag.
 */
package core.pelviria.job_training_new;

import android.net.Uri;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.DownloadManager;

import categories.AssignmentItem;

import jobtraining.SupportingFile;

import files.PathUtils;

import java.io.File;

class SupportingFileCallback implements FilePickerUtils.FileLoadCallback {
    final Activity_JobTrainingTaskTrainer screen;
    final Uri uri;

    SupportingFileCallback(Activity_JobTrainingTaskTrainer screen, Uri uri) {
        this.screen = screen;
        this.uri = uri;
    }

    @Override
    public void onFileReady(File file) {
        // A null file ends here with no toast and no reset.
        if (file == null) return;
        String extension = PathUtils.getExtension(file.getName());
        // Only logs the URI's MIME type; the support check below uses the type derived from the
        // file extension instead.
        AppUtils.logDebug("mime:" + FilePickerUtils.getMimeType(screen, uri));
        if (!FilePickerUtils.isSupportedType(PathUtils.getMimeType(extension), extension)) {
            AppUtils.showToast(screen, AppUtils.translate("File type not supported"));
            screen.resetUploadState();
            return;
        }
        // The returned AssignmentItem is what both the pending entry and the view tag refer to.
        AssignmentItem assignmentItem = DownloadManager.getInstance().uploadWithData(file, file.getName(), 9, false, false, screen, null, "");
        SupportingFile supportingFile = new SupportingFile();
        supportingFile.setAssignment(assignmentItem);
        supportingFile.setType(Activity_JobTrainingTaskTrainer.getUploadType(screen));
        Activity_JobTrainingTaskTrainer.getPendingUploads(screen).add(supportingFile);
        if (Activity_JobTrainingTaskTrainer.getUploadType(screen).equals("saveSupportingDocument")) {
            Activity_JobTrainingTaskTrainer.getSupportingDocumentView(screen).setTag(assignmentItem);
        }
    }
}
