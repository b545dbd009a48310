/*
 * Binds a fixed list position to a click listener, so one handler can serve many rows and learn
 * which row's view was clicked.
 */
package ui.listeners;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public interface PositionClickHandler {
        void onPositionClick(int position, View view);
    }

    final PositionClickHandler handler;

    final int position;

    public PositionClickListener(PositionClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.handler.onPositionClick(this.position, view);
    }
}
