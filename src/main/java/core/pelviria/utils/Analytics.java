package core.pelviria.utils;

import android.os.Bundle;

/**
 * Usage events (a name and its parameters), written to the app's log.
 */
public class Analytics {

    public static void logEvent(String name, Bundle params) {
        AppUtils.log("EVENT " + name + " " + params);
    }
}
