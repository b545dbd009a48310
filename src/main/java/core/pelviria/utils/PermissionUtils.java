package core.pelviria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions behind the app's request codes: 1 storage for a download (up to Android 10), 2 and 8 the camera,
 * 4 picking a file (external storage up to Android 12; from Android 13 the system picker grants
 * the file and needs none).
 */
public class PermissionUtils {

    /**
     * True when the permission for the request code is held or none is needed. Otherwise it asks
     * for it through the launcher, whose result carries on, and returns false.
     */
    public static boolean checkPermission(Activity activity, ActivityResultLauncher launcher, int requestCode) {
        String permission = permissionFor(requestCode);
        if (permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        launcher.launch(permission);
        return false;
    }

    private static String permissionFor(int requestCode) {
        if (requestCode == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (requestCode == 2 || requestCode == 8)
            return Manifest.permission.CAMERA;
        if (requestCode == 4 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        return null;
    }

    //region ----------------- CURRICULA ---------------------

    /** The same check for a fragment's screen. */
    public static boolean checkPermission(androidx.fragment.app.Fragment fragment, ActivityResultLauncher launcher, int requestCode) {
        return checkPermission(fragment.requireActivity(), launcher, requestCode);
    }

    //endregion
}
