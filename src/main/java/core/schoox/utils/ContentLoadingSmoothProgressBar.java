/*
 * Progress bar that changes its own visibility through two runnables, one showing it and recording
 * the show time, one hiding it and clearing that time. Both runnables are removed from the view's
 * queue whenever the view attaches to or detaches from a window.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ContentLoadingSmoothProgressBar extends SmoothProgressBar {

    /**
     * Holds -1 while the bar is not shown by the show runnable, and otherwise the wall-clock
     * millisecond at which it became visible.
     */
    private long showStartTime = -1;

    private boolean hidePending = false;
    private boolean showPending = false;
    /**
     * When true, the show runnable clears its pending flag but leaves the bar hidden.
     */
    private boolean contentLoaded = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePending = false;
            showStartTime = -1;
            setVisibility(GONE);
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showPending = false;

            // If content finished loading before this runs, the bar is never made visible and no
            // start time is recorded.
            if(!contentLoaded) {
                showStartTime = System.currentTimeMillis();
                setVisibility(VISIBLE);
            }
        }
    };

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private void cancelPendingRunnables() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any queued show or hide, so neither runs after attaching.
        cancelPendingRunnables();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingRunnables();
    }
}
