package core.pelviria.job_training;

import android.os.Handler;

import androidx.activity.result.ActivityResult;

import core.pelviria.utils.FilePickerUtils;

import java.io.File;

class FilePickCallback implements FilePickerUtils.FileLoadCallback {
    final ActivityResult result;
    final Activity_Tasks activity;

    FilePickCallback(Activity_Tasks activity, ActivityResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onFileReady(File file) {
        // Posts to the main looper so the upload starts on the main thread, whatever thread calls
        // onFileReady.
        new Handler(activity.getMainLooper()).post(new UploadFileRunnable(this, file));
    }
}
