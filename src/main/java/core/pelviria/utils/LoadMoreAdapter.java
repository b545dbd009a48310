/*
 * Adapter for a RecyclerView that asks a listener for more rows as the user scrolls near the end
 * of a linear list, and shows a progress row in the meantime. The scroll listener sets loading and
 * then, in a posted task, appends a null to the shared item list; getItemViewType maps that null
 * to the loading row, and subclasses create and bind every other row. While loading stays true no
 * further load is triggered. removeLoadingFooter drops the null and clears loading so that
 * scrolling can trigger again. pauseLoading stops triggering, and initialize or resumeLoading
 * lifts that.
 */
package core.pelviria.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import miraro.pelviria.R;

import java.util.List;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * Number of rows past the first visible one at which the next page is requested.
     */
    private final int visibleThreshold = 5;
    private final int itemType = 0;
    private final int loadingType = 1;
    /**
     * The caller's list is stored by reference, not copied. A null entry marks the loading footer,
     * so any null item would render as a progress row.
     */
    private List items;
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int totalItemCount;
    private int visibleItemCount;
    /**
     * Index where the footer was last inserted; removeLoadingFooter tries this index first.
     */
    private int loadingPosition;
    private int previousTotal = 0;
    private boolean loading = false;
    private boolean paused = false;

    public LoadMoreAdapter(RecyclerView recyclerView, List items, LoadMoreListView.LoadMoreListener loadMoreListener) {

        this.items = items;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (paused)
                    return;
                // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, reports
                // visible positions here; with any other layout, loading is never triggered.
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                    return;
                visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                totalItemCount = recyclerView.getLayoutManager().getItemCount();
                firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // A load starts when the count of rows not on screen is at most the first visible
                // position plus five. Example: 40 items with 10 visible and the first visible at
                // 25 gives 40 - 10 = 30 <= 25 + 5, so a load starts; with the first visible at 24
                // it does not, since 30 > 29.
                if (!loading && visibleItemCount > 0 && totalItemCount - visibleItemCount <= firstVisiblePosition + visibleThreshold) {
                    loading = true;
                    addLoadingFooter(recyclerView);
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private void addLoadingFooter(final View v) {
        // Posted to the view so that the list is not changed and notified while the RecyclerView
        // is still inside its scroll callback.
        v.post(new Runnable() {
            public void run() {
                // The footer is added only if loading is still true when the task runs, the list
                // is non-empty and its last entry is not already null. An empty list therefore
                // never gets a footer.
                if (loading && items.size() > 0 && items.get(items.size() - 1) != null) {
                    items.add(null);
                    loadingPosition = items.size() - 1;
                    notifyItemInserted(loadingPosition);
                }
            }
        });
    }

    public void removeLoadingFooter() {
        // Tries the remembered index first, then falls back to the first null past index 0. Either
        // way the whole list is refreshed and loading is cleared, even if no footer was found.
        if (loadingPosition < items.size() && items.get(loadingPosition) == null) {
            items.remove(loadingPosition);
        } else if (items.indexOf(null) > 0) {
            items.remove(items.indexOf(null));
        }
        notifyDataSetChanged();
        loading = false;
    }

    /** Starts a new list: paging on, no load in flight. */
    public void initialize() {
        loading = false;
        paused = false;
    }

    public void pauseLoading() {
        paused = true;
    }

    public void resumeLoading() {
        paused = false;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer; every other entry is an item row.
        return items.get(position) != null ? itemType : loadingType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == itemType) {
            bindItemViewHolder(holder, position);
        } else {
            bindLoadingViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns only these two types, so the exception is reached only if a
        // caller passes some other type.
        if (viewType == itemType)
            return createItemViewHolder(parent, viewType);

        else if (viewType == loadingType)
            return createLoadingViewHolder(parent, viewType);

        else
            throw new IllegalStateException("Invalid type, this type of items " + viewType + " can't be handled");
    }

    /**
     * The cast holds because onCreateViewHolder builds a LoadingViewHolder for every position of
     * the loading type.
     */
    private void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(v);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            // item_loading must contain a ProgressBar with the id progress_bar.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
