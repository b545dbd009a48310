/*
 * Receives the File resolved from a picked document and posts an UploadFileRunnable to the
 * activity's main looper. It keeps the picker result so the runnable can read the MIME type of the
 * original URI.
 */
package core.pelviria.wall;

import android.os.Handler;

import androidx.activity.result.ActivityResult;

import core.pelviria.utils.FilePickerUtils;

import java.io.File;

class FileSelectCallback implements FilePickerUtils.FileLoadCallback {
    final Activity_NewWallPost post;
    final ActivityResult result;

    FileSelectCallback(Activity_NewWallPost post, ActivityResult result) {
        this.post = post;
        this.result = result;
    }

    @Override
    public void onFileReady(File file) {
        new Handler(post.getMainLooper()).post(new UploadFileRunnable(this, file));
    }
}
