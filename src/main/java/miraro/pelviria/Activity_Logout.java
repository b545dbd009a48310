/*
 * Logs the user out through AppUtils.logout, opens the login screen given by NotificationRouter's
 * intent factory, and then finishes itself.
 */
package miraro.pelviria;

import android.os.Bundle;

import core.schoox.NotificationRouter;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

public class Activity_Logout extends PelviriaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_no_action_bar);
        AppUtils.logout(this);
        startActivity(NotificationRouter.IntentFactory.getLoginIntent(this));
        finish();
    }

}
