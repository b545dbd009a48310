package core.schoox.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tells the application when the app as a whole comes to the foreground or leaves it.
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Application_Pelviria.getInstance().setInForeground(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Application_Pelviria.getInstance().setInForeground(false);
    }
}
