package miraro.pelviria;

import android.os.Bundle;

import core.schoox.NotificationRouter;
import core.schoox.utils.AppUtils;
import core.schoox.utils.PelviriaActivity;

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
