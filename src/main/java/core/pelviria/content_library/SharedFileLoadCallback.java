/*
 * Receives the loaded shared file from FilePickerUtils and posts a SharedFileDisplayRunnable to a
 * Handler bound to the owner's main looper, so the view updates run on the UI thread. It keeps the
 * share activity, the context activity and the source Uri for that runnable to read.
 */
package core.pelviria.content_library;

import android.net.Uri;
import android.os.Handler;

import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PelviriaActivity;

import java.io.File;

class SharedFileLoadCallback implements FilePickerUtils.FileLoadCallback {

    final Activity_ExternalShareFile owner;
    final PelviriaActivity activity;
    final Uri uri;

    SharedFileLoadCallback(Activity_ExternalShareFile owner, PelviriaActivity activity, Uri uri) {
        this.owner = owner;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onFileReady(File file) {
        Handler uiHandler = new Handler(owner.getMainLooper());
        uiHandler.post(new SharedFileDisplayRunnable(this, file));
    }
}
