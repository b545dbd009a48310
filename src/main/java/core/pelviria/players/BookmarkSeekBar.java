/*
 * Draws the normal seek bar, then the bookmark drawable centred on the bar's middle line at each
 * bookmark. Both setters invalidate, so the next onDraw uses the new marks or drawable. With no
 * drawable, or a max of 0 (which would divide by zero), no marks are drawn.
 */
package core.pelviria.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

/**
 * A seek bar that draws a marker at each bookmark, given in the seek bar's units.
 */
public class BookmarkSeekBar extends SeekBar {
    private int[] bookmarks = new int[0];
    private Drawable bookmarksDrawable;

    public BookmarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookmarks(int[] bookmarks) {
        this.bookmarks = bookmarks;
        invalidate();
    }

    public void setBookmarksDrawable(int res) {
        bookmarksDrawable = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bookmarksDrawable == null || getMax() == 0) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int half = bookmarksDrawable.getIntrinsicWidth() / 2;
        int y = getHeight() / 2;
        for (int bookmark : bookmarks) {
            // With a track width of 400, max 100, bookmark 25 and left padding 16, x = 16 +
            // 400*25/100 = 116. Multiplying before dividing keeps the integer result exact.
            int x = getPaddingLeft() + width * bookmark / getMax();
            bookmarksDrawable.setBounds(x - half, y - half, x + half, y + half);
            bookmarksDrawable.draw(canvas);
        }
    }
}
