/*
 * Feeds every touch to a GestureDetector whose callbacks report to one DoubleTapListener. A lone
 * tap is reported only after the double-tap timeout passes. A second tap within that time is
 * reported as a double tap instead.
 */
package core.pelviria.players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent area of the player that tells a single tap from a double tap.
 */
public class DoubleTapView extends View {
    private DoubleTapListener listener;
    private final GestureDetector detector;

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes onTouchEvent claim the gesture, so the view keeps
                // getting its later events; without it no tap would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The listener is called without a null check, so setOnDoubleTapListener must run
                // before the first tap.
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public interface DoubleTapListener {
        void onSingleTap();

        void onDoubleTap();
    }
}
