package core.schoox;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

/**
 * Where notifications and session events lead: the login screen that the app's IntentProvider
 * names, and the notifications' unread state.
 */
public class NotificationRouter {

    public interface IntentProvider {
        Intent getLoginIntent(Context context);

        Intent getFallbackIntent(Context context);
    }

    private static IntentProvider intentProvider;

    public static void setIntentProvider(IntentProvider provider) {
        intentProvider = provider;
    }

    public static class IntentFactory {
        public static Intent getLoginIntent(Context context) {
            return intentProvider.getLoginIntent(context);
        }
    }

    /** Opens the login screen as a new task, with the given extras. */
    public static void openLoginScreen(Context context, Bundle extras) {
        Intent intent = IntentFactory.getLoginIntent(context);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Opens the login screen as a new task. */
    public static void openLogin(Activity activity) {
        openLoginScreen(activity, null);
    }

    /** Tells the user that what they opened could not be shown. */
    public static void reportError(Activity activity) {
        AppUtils.showGenericError(activity);
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setHasUnreadNotifications(Context context, boolean hasUnread) {
        ((Application_Pelviria) context.getApplicationContext()).setHasUnread(hasUnread);
    }
}
