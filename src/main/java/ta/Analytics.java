package ta;

import android.os.Bundle;

import core.pelviria.utils.AppUtils;

import core.schoox.utils.Application_Pelviria;

/**
 * The app's analytics session; events go through AppUtils.trackEvent.
 */
public class Analytics {

    /** An event with its parameters (the bundle's entries, as text). */
    public static void logEvent(String name, Bundle params) {
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "analytics", name, String.valueOf(params));
    }
}
