/*
 * Opens a user's profile screen, but only when the current academy allows viewing profiles.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;

import core.schoox.profile.Activity_Profile;
import core.schoox.utils.Application_Pelviria;

public abstract class ProfileLauncher {

    public static void openProfile(Context context, long userId) {
        // When the academy disallows it, the call does nothing: no message is shown and the caller
        // gets no signal.
        if (Application_Pelviria.getInstance().getAcademy().canViewProfiles()) {
            Intent intent = new Intent(context, Activity_Profile.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }

}
