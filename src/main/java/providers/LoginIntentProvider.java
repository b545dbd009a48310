/*
 * Gives NotificationRouter its login intent, which opens Activity_UKGReadyLogin, and null as its
 * fallback intent.
 */
package providers;

import android.content.Context;
import android.content.Intent;

import core.schoox.NotificationRouter;

import miraro.pelviria.Activity_UKGReadyLogin;

public class LoginIntentProvider implements NotificationRouter.IntentProvider {
    @Override public Intent getLoginIntent(Context context) {
        return new Intent(context, Activity_UKGReadyLogin.class);
    }
    @Override public Intent getFallbackIntent(Context context) {
        return null;
    }
}
