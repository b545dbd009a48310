/*
 * Keeps a process-wide progress count and total in static fields. start resets progress to 0, and
 * postProgress applies a new value 600 ms later on the thread whose Looper the new Handler binds
 * to, so a value posted before start can still overwrite the reset.
 */
package app.course;

import android.os.Handler;

public abstract class ProgressTracker {
    private static int total;
    private static int progress;

    static void setProgress(final int progressData) {
        progress = progressData;
    }

    public static void postProgress(final int progressData) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setProgress(progressData);
            }
        };
        // The no-argument Handler needs the calling thread to have a Looper.
        Handler h = new Handler();
        h.postDelayed(runnable,600);
    }

    public static void start(int total) {
        ProgressTracker.total = total;
        progress = 0;
    }


}
