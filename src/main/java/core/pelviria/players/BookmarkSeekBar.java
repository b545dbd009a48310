package core.pelviria.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

/**
 * A seek bar that marks the bookmarked positions (in the bar's units) with a drawable.
 */
public class BookmarkSeekBar extends SeekBar {

    private int[] bookmarks = new int[0];
    private Drawable bookmarkDrawable;

    public BookmarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookmarks(int[] bookmarks) {
        this.bookmarks = bookmarks;
        invalidate();
    }

    public void setBookmarksDrawable(int res) {
        bookmarkDrawable = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bookmarkDrawable == null || getMax() <= 0) return;
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        int half = bookmarkDrawable.getIntrinsicWidth() / 2;
        int top = (getHeight() - bookmarkDrawable.getIntrinsicHeight()) / 2;
        for (int bookmark : bookmarks) {
            int x = getPaddingLeft() + track * bookmark / getMax();
            bookmarkDrawable.setBounds(x - half, top, x + half, top + bookmarkDrawable.getIntrinsicHeight());
            bookmarkDrawable.draw(canvas);
        }
    }
}
