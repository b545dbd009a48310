/*
 * A grid list of search results, with the query and the results gathered so far kept in a
 * serializable SearchParams object. That object is read back from saved state or from the
 * arguments. Subclasses supply loading, the load-more threshold, extra view setup and click
 * handling through empty hook methods. Scrolling near the end calls loadResults with the next
 * offset, once per offset. The retry button and clearResults reset that record. onCreateView sets
 * every field before onViewCreated calls setupViews, so subclasses can use the progress bar, retry
 * button and adapter there.
 */
package core.pelviria.globalSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import widget.GridSpacingItemDecoration;
import ce.CourseItem;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class BaseSearchResultsFragment extends CategoryFragment {
    protected SearchParams params;
    protected RecyclerView resultsList;
    protected SearchResultsAdapter resultsAdapter;
    protected ProgressBar progressBar;
    protected Button retryButton;
    /**
     * Last offset requested by the scroll listener, with -1 meaning none. Retry and clearResults
     * set it back to -1 so an offset asked for before can be requested again.
     */
    private int requestedOffset = -1;

    /**
     * Hook for fetching a page; offset 0 means a fresh search. The base version does nothing.
     */
    protected void loadResults(int offset) {
    }

    /**
     * Number of positions before the end at which the next page is requested; 0 means only when
     * the last position is visible.
     */
    protected int getLoadMoreThreshold() {
        return 0;
    }

    /**
     * Hook run from onViewCreated, after onCreateView has assigned every view field and the
     * adapter.
     */
    protected void setupViews(View v) {
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_results, null);
        
        // Saved state wins over the arguments, so a query and results loaded before the fragment
        // was recreated come back. With no saved state, the arguments must hold "state".
        if (savedInstanceState != null)
            params = (SearchParams) savedInstanceState.getSerializable("state");
        else
            params = (SearchParams) getArguments().getSerializable("state");

        progressBar = v.findViewById(R.id.search_progress);

        retryButton = v.findViewById(R.id.empty_results_button);
        retryButton.setTypeface(AppUtils.defaultTypeface);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset lets a later scroll request any offset again, including one already
                // requested.
                requestedOffset = -1;
                loadResults(0);
            }
        });

        resultsList = v.findViewById(R.id.search_results_list);
        resultsAdapter = new SearchResultsAdapter();
        resultsList.setAdapter(resultsAdapter);
        resultsAdapter.setOnResultClickListener(new SearchResultsAdapter.OnResultClickListener() {
            @Override
            public void onItemClick(CourseItem item) {
                onResultClick(item);
            }
        });

        Context rootView = BaseSearchResultsFragment.this.getContext();
        // Two columns when the layout variant contains the marker view
        int spanCount = (v.findViewById(R.id.tablet_layout_marker) != null) ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(rootView, spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The load-more row spans the full width
                if (resultsAdapter.isLoadMoreEnabled() && i == resultsAdapter.getItemCount() - 1)
                    return spanCount;

                return 1;
            }
        });

        resultsList.setLayoutManager(layoutManager);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(spanCount, AppUtils.dpToPx(rootView, 1), true);
        resultsList.addItemDecoration(decoration);
        // Fires on every scroll step. With a threshold of 5, 20 items, and the last visible position 15, 20
        // <= 15+5 requests offset 20. Each offset is requested once, and only while load-more is enabled.
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                if (resultsAdapter.isLoadMoreEnabled()
                        && totalItemCount <= layoutManager.findLastVisibleItemPosition() + getLoadMoreThreshold()) {
                    // The count minus one leaves out the final row. When load-more is on, the span
                    // lookup treats that final row as the load-more row, so the offset is the
                    // number of rows before it.
                    int offset = totalItemCount - 1;
                    // Scroll events keep arriving while the end stays in view; this check sends
                    // one request per offset instead of one per event.
                    if (offset != requestedOffset) {
                        requestedOffset = offset;
                        loadResults(offset);
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Stored under the same "state" key that onCreateView reads.
        outState.putSerializable("state", params);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setupViews(v);
    }

    protected void onResultClick(CourseItem item) {

    }

    /**
     * Empties the query and puts in a new list object rather than clearing the old one. It resets
     * the offset record and hands the empty list to the adapter, then calls the onSearchReset
     * hook.
     */
    public void clearResults() {
        params.query = "";
        params.results = new ArrayList<>();
        requestedOffset = -1;

        resultsAdapter.setItems(params.results);

        onSearchReset();
    }

    protected void onSearchReset() {

    }

    /**
     * Fetches only when nothing is loaded yet, and waits 300 ms using a fresh Handler on the
     * calling thread's looper.
     */
    public void loadResultsIfEmpty() {
        if (params.results.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadResults(0);
                }
            }, 300);
        }
    }

    protected void logSearchEvent(String query, int resultsCount) {
        // This local bundle shadows the params field; it holds only the analytics values.
        Bundle params = new Bundle();
        params.putString("search_term", query);
        params.putInt("search_result_count", resultsCount);

        Analytics.logEvent("search", params);
    }

    protected void logResultClick(String query, int resultPosition) {
        Bundle params = new Bundle();
        params.putString("search_term", query);
        params.putInt("search_result_position", resultPosition);

        Analytics.logEvent("search_result_click", params);
    }

    /**
     * Type, scope, owner and group are fixed at construction, while query and results change
     * during a search. Because results are serialized along with the rest, they return with saved
     * state.
     */
    public static class SearchParams implements Serializable {
        public SearchParams(int type, int scope, long ownerId, long groupId) {
            this.type = type;
            this.scope = scope;
            this.ownerId = ownerId;
            this.groupId = groupId;
        }

        public final int type;


        public final int scope;

        public final long ownerId;

        public final long groupId;

        public String query = "";

        public List<CourseItem> results = new ArrayList<>();
    }
}
