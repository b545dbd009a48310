/*
 * Runs on the main thread after a picked file has been resolved. It cleans the file name, reads
 * the MIME type from the picked URI and checks it together with the name's extension. An
 * unsupported type only shows a message. Otherwise the upload starts through DownloadManager, and
 * the new item's id is mapped to the activity's selectedTask, so progress and completion callbacks
 * can find the task.
 */
package core.pelviria.job_training;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;

import categories.AssignmentItem;

import java.io.File;

import files.PathUtils;

class UploadFileRunnable implements Runnable {
    final File file;
    final FilePickCallback picker;

    UploadFileRunnable(FilePickCallback picker, File file) {
        this.picker = picker;
        this.file = file;
    }

    @Override
    public void run() {
        String filename = FileNameUtils.sanitizeFileName(this.file.getName());
        String s3Type = FilePickerUtils.getMimeType(picker.activity, picker.result.getData().getData());

        if (!FilePickerUtils.isSupportedType(s3Type, PathUtils.getExtension(filename))) {
            AppUtils.showMessage(
                    picker.activity,
                    AppUtils.translate("File type not supported"));
            return;
        }


        AssignmentItem assignmentItem =
                DownloadManager.getInstance().upload(
                        file, filename, 4,
                        false, false,
                        picker.activity);
       // selectedTask is read now, at upload start, so it holds whichever task was chosen most
       // recently.
       picker.activity.pendingFiles.put(assignmentItem.getId(),picker.activity.selectedTask);
    }
}
