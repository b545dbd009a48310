/*
 * Gives each RecyclerView row a bottom gap; the adapter position is compared with the state's item
 * count so that only the final item gets the extra end gap.
 */
package core.pelviria.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * spacing pixels below each row, and endSpacing more below the last one.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int endSpacing;

    public ItemSpacingDecoration(int spacing, int endSpacing) {
        this.spacing = spacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        // With spacing 8 and endSpacing 16, each row gets 8 pixels below it and the last row gets
        // 24.
        outRect.bottom = spacing + (last ? endSpacing : 0);
    }
}
