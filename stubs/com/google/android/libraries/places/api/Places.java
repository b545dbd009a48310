// Stand-in for Google Places' Places, written for Pelviria: remembers whether the app set it up.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
