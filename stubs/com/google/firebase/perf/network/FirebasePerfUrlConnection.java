// Stand-in for Firebase Performance's URLConnection wrapper, written for Pelviria: the
// connection is returned as it is, without measuring.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
