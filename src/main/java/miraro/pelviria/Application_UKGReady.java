/*
 * Registers LoginIntentProvider with NotificationRouter when the application starts, after the
 * base class has finished its own setup.
 */
package miraro.pelviria;

import core.schoox.NotificationRouter;
import core.schoox.utils.Application_Pelviria;

import providers.LoginIntentProvider;

public class Application_UKGReady extends Application_Pelviria {
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationRouter.setIntentProvider(new LoginIntentProvider());
    }
}
