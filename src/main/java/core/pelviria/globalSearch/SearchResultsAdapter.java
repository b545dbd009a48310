/*
 * Lists one tab's search results as title rows. When load-more is on, one extra loading row
 * follows the last result. The row count and the view type both come from comparing the position
 * with the size of the results list. The caller owns the list and adds to it.
 */
package core.pelviria.globalSearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ce.CourseItem;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

/**
 * The results of a search tab, one row a result, with a loading row at the end while more can be
 * loaded.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two row kinds; getItemViewType maps each position to one of them.
     */
    private static final int TYPE_RESULT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private List<CourseItem> items = new ArrayList<>();
    /**
     * Whether the extra loading row is counted at the end.
     */
    private boolean loadMoreEnabled;
    private OnResultClickListener listener;

    public interface OnResultClickListener {
        void onItemClick(CourseItem item);
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list as it is; the caller keeps adding to it. */
    public void setItems(List<CourseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        // Does not notify the view, so the footer appears or goes at the next notify.
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public int getItemCount() {
        // With 20 results and load-more on the count is 21; with it off, 20.
        return items.size() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the results is the loading row: with 20 results, position 20 is
        // TYPE_LOAD_MORE.
        return position < items.size() ? TYPE_RESULT : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_RESULT ? R.layout.item_search_result : R.layout.item_search_loading;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (position >= items.size()) return;
        CourseItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.result_title)).setText(item.title);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }
}
