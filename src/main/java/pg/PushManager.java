package pg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Push notifications: the channel they arrive on. This device has no push service to register
 * with, so register() keeps the registration local.
 */
public class PushManager {

    private final Context context;
    private boolean registered;

    public PushManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("push", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void register() {
        registered = true;
    }
}
