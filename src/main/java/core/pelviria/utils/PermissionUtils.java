package core.pelviria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions by request code: 1 storage for a download, 2 the camera.
 */
public class PermissionUtils {

    /** True when the permission is held; otherwise asks for it through the launcher. */
    public static boolean checkPermission(Activity activity, ActivityResultLauncher<String> launcher, int requestCode) {
        String permission = requestCode == 2 ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        launcher.launch(permission);
        return false;
    }
}
