/*
 * Binds a fixed list position to a text change listener. It passes the position on with the text,
 * start, before and count values, so one handler can tell which row's field changed.
 */
package ui.listeners;

import binding.TextChangeAdapter;

public final class PositionTextWatcher implements TextChangeAdapter.TextChangeListener {
    public interface PositionTextHandler {
        void onPositionTextChanged(int position, CharSequence text, int start, int before, int count);
    }

    final PositionTextHandler handler;

    final int position;

    public PositionTextWatcher(PositionTextHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        this.handler.onPositionTextChanged(this.position, text, start, before, count);
    }
}
