/*
 * Lists an event's supplemental materials with filter chips and offset-based paging, all driven by
 * the activity-scoped EventCardViewModel. On view creation it observes the filter-configuration
 * and list LiveData, then requests the configuration. handleConfig stores the filters and requests
 * the first page, and applyListResult passes responses to showItems, which replaces the list at
 * offset 0 and appends at later offsets. Scrolling near the end requests the next offset, and a
 * change from the filter dialog resets paging to offset 0. A row tap opens a web view; a download
 * tap first passes a permission check, with the pending item held across the permission dialog.
 */
package core.pelviria.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventListResponse;
import app.event.SortableListAdapter;

import filters.CourseFilter;
import filters.ElementActions;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.FilterOption;

import core.pelviria.players.WebsiteViewLollipop;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.events.eventCard.EventMaterialsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import supplemental.SupplementalItem;

import miraro.pelviria.R;

public class EventSupplementalFragment extends CategoryFragment implements EventMaterialsAdapter.EventMaterialsListener, ElementActions.ElementActionListener {

    private View sectionView;
    private LinearLayout emptyContainer;
    private TextView emptyText;

    /**
     * Initialised empty so later pages always have a list to append to; the first page of each
     * load replaces it wholesale.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Unsorted filter groups from the configuration or the filter dialog; the share dialog
     * receives a copy.
     */
    private ArrayList rawFilters;
    /**
     * Selected filter options shown as thumbnails, rebuilt by sortFilters with any langId option
     * moved to the front.
     */
    private ArrayList filteredItems;
    private ImageView shareButton;

    private ProgressBar progressBar;
    private RelativeLayout contentLayout;

    private EventMaterialsAdapter supplementalAdapter;
    private SortableListAdapter thumbnailAdapter;

    private CourseFilter config;
    /**
     * Item waiting for a permission result; it is cleared once opened and left in place if the
     * permission is denied.
     */
    private SupplementalItem pendingItem;
    private RecyclerView mainList;
    private RecyclerView horizontalList;
    private LinearLayoutManager layoutManager;
    /**
     * False until a response says more items exist, so scrolling cannot page before the first
     * load.
     */
    private boolean hasMore = false;

    /**
     * An item offset, not a page number: 0 for the first load, then the item count at the moment
     * more items were requested.
     */
    private int page = 0;

    private EventCardViewModel viewModel;

    private long eventId;
    private int eventType;

    /**
     * Registered at construction as the Activity Result API requires; a grant re-runs the pending
     * download, and a denial does nothing.
     */
    private androidx.activity.result.ActivityResultLauncher permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), permission -> onPermissionResult(permission));

    public static EventSupplementalFragment newInstance(long eventId, int eventType) {
        EventSupplementalFragment fragment = new EventSupplementalFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        viewModel = new ViewModelProvider(requireActivity())
                .get(EventCardViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View top = inflater.inflate(R.layout.fragmentEventSupplemental, null);

        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
            eventType = savedInstanceState.getInt("eventType");
        } else if (getArguments() != null) {
            eventId = getArguments().getLong("eventId");
            eventType = getArguments().getInt("eventType");
        }

        bindViews(top);
        showEmpty();
        setupListeners();
        return top;
    }

    private void bindViews(View top) {
        progressBar = top.findViewById(R.id.progressBar);
        // The progress bar shows and the list stays hidden until the first page arrives.
        progressBar.setVisibility(View.VISIBLE);

        sectionView = top.findViewById(R.id.sectionView);
        emptyContainer = top.findViewById(R.id.emptyContainer);
        emptyText = top.findViewById(R.id.emptyText);

        mainList = top.findViewById(R.id.supplementalList);
        horizontalList = top.findViewById(R.id.filtersList);

        contentLayout = top.findViewById(R.id.contentLayout);

        shareButton = top.findViewById(R.id.shareButton);
        AppUtils.tintImage(shareButton, AppUtils.getThemeColor());

        // Kept in a field because the scroll listener reads its item count and last visible
        // position.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(layoutManager);

        // The adapter gets this fragment as its listener, so onDownload and onRowClick callbacks
        // arrive here.
        supplementalAdapter = new EventMaterialsAdapter(this);
        mainList.setAdapter(supplementalAdapter);
        mainList.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configuration is observed before loadEventType so its result reaches handleConfig, which
        // in turn issues the first list request.
        viewModel.eventType.observe(getViewLifecycleOwner(), this::applyConfigResult);
        viewModel.eventOffset.observe(getViewLifecycleOwner(), this::applyListResult);

        viewModel.loadEventType(eventId, eventType);
    }

    @Override
    public void onDownload(SupplementalItem item) {
        // Stored before the check so the permission callback knows what to download.
        pendingItem = item;

        // A true result means the download runs now; otherwise only a grant reaching
        // onPermissionResult runs it.
        if (PermissionUtils.checkPermission((PelviriaActivity) getActivity(), permissionLauncher, 1)) {
            // Permission already granted
            retryPendingAction();
        }
    }

    @Override
    public void onRowClick(SupplementalItem item) {
        String url = item.getUrl();
        Bundle b = new Bundle();
        b.putBoolean("wall", true);
        b.putString("nolecture", AppUtils.translate("Supplemental Materials"));
        b.putString("sendGA", "content");
        // Only the https prefix of embed.ted.com talk URLs is rewritten to http; all other URLs
        // pass unchanged.
        b.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
        Intent intent = new Intent(getActivity(), WebsiteViewLollipop.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void retryPendingAction() {
        // Clearing after the download stops a later grant from repeating it.
        openItem(pendingItem);
        pendingItem = null;
    }

    private void openItem(SupplementalItem item) {
        AppUtils.downloadFile(getContext(), item.getFileUrl(), item.getFileName(), item.getFileType(), true);
    }

    @Override
    public void onFiltersChanged(CourseFilter config, ArrayList filters) {
        this.rawFilters = filters;
        this.config = config;
        sortFilters();
        progressBar.setVisibility(View.VISIBLE);
        mainList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
        page = 0;
        viewModel.loadEventOffset(config.getFilters(), eventId, eventType, page);
    }

    private void setupListeners() {
        shareButton.setOnClickListener(v -> onShareClicked(v));

        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads more once the last visible row is within five of the end; for example, 20
                // items with row 16 visible gives 20 <= 21, so the next request uses offset 20. A
                // shown footer means a later-page load is still running, which blocks a second
                // request.
                if (totalItemCount <= (lastVisibleItem + 5)) {
                    if (!supplementalAdapter.isShowFooter() && hasMore) {
                        // load more
                        page = totalItemCount;
                        viewModel.loadEventOffset(config.getFilters(), eventId, eventType, page);
                    }
                }
            }
        });
    }

    private void onShareClicked(View v) {
        if (config != null && rawFilters != null) {
            // The category id and the search flag fall back to empty strings when absent.
            showDialog(ElementActions.newInstance(config.getId(), new ArrayList(rawFilters), "events", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", isSearchEnabled() ? "1" : ""));
        }
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            retryPendingAction();
        }
    }

    private void applyConfigResult(EventFilterSet result) {
        handleConfig(result);
    }

    private void applyListResult(EventListResponse response) {
        // A null response is handled as an empty result: on the first page the empty view shows,
        // and on later pages the loaded rows stay.
        if (response == null) {
            showItems(null, page);
            return;
        }

        // The first page uses the full-screen progress bar; later pages use the adapter footer.
        if (page == 0) {
            progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
        } else {
            if (supplementalAdapter != null) {
                supplementalAdapter.setShowFooter(response.isLoading());
                supplementalAdapter.notifyDataSetChanged();
            }
        }

        if (!response.isLoading()) {
            // A finished response that carries an error message shows an error and is then treated
            // like a null response.
            if (AppUtils.getErrorMessage(response.getErrorMessage()) != null) {
                AppUtils.showErrorMessage(getActivity());
                showItems(null, page);
            } else {
                showItems(response, page);
            }
        }
    }

    private void showThumbnails() {
        if (filteredItems == null || filteredItems.isEmpty()) {
            horizontalList.setVisibility(View.GONE);
            return;
        }

        horizontalList.setVisibility(View.VISIBLE);
        // A new adapter and horizontal layout manager are built on every call, so the thumbnails
        // always reflect the current filteredItems.
        thumbnailAdapter = new SortableListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setNestedScrollingEnabled(false);
        horizontalList.setLayoutManager(layoutManager);
        horizontalList.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setItems(filteredItems);
    }

    private void showItems(EventListResponse response, int page) {
        if (response == null) {
            if (page == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                mainList.setVisibility(View.GONE);
            }
            return;
        }

        // Thumbnails refresh only on a non-null response, after the filters have been sorted.
        showThumbnails();

        hasMore = response.isMore();

        // Offset 0 replaces the list; later offsets append and set the grown list on the adapter
        // again, and empty pages are ignored.
        if (page == 0) {
            items = response.getItems();

            if (items.isEmpty()) {
                emptyContainer.setVisibility(View.VISIBLE);
                mainList.setVisibility(View.GONE);
            } else {
                emptyContainer.setVisibility(View.GONE);
                mainList.setVisibility(View.VISIBLE);
                supplementalAdapter.setItems(items);
            }
        } else {
            ArrayList list = response.getItems();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
                supplementalAdapter.setItems(items);
            }
        }
    }

    private void showEmpty() {
        // Sets only the message; showItems decides whether emptyContainer is visible.
        emptyText.setText(AppUtils.translate("No Supplemental to show"));
    }

    private void handleConfig(EventFilterSet result) {
        // Any new configuration restarts paging from offset 0.
        page = 0;

        // Without configuration, a default filter map with cId and langId of 0 is used, the filter
        // area is hidden and sharing is disabled; the same map is stored in config so scroll
        // paging can reuse it.
        if (result == null) {
            config = new CourseFilter();
            shareButton.setClickable(false);
            contentLayout.setVisibility(View.GONE);
            sectionView.setVisibility(View.GONE);

            HashMap map = new HashMap();
            map.put("cId", "0");
            map.put("langId", "0");
            viewModel.loadEventOffset(map, eventId, eventType, 0);
            config.setFilters(map);
            return;
        }

        shareButton.setClickable(true);
        rawFilters = result.getFilters();
        // A missing course filter falls back to a new CourseFilter so getFilters can still be
        // called.
        config = result.getCourseFilter() != null ? result.getCourseFilter() : new CourseFilter();
        sortFilters();
        contentLayout.setVisibility(View.VISIBLE);
        sectionView.setVisibility(View.VISIBLE);

        viewModel.loadEventOffset(config.getFilters(), eventId, eventType, 0);
    }

    private void sortFilters() {
        filteredItems = FilterGroup.selectedOptions(config.getFilters(), rawFilters);

        if (!filteredItems.isEmpty()) {
            //put language first
            for (int s = 0; s < filteredItems.size(); s++) {
                // Each langId option is removed and reinserted at index 0; the options before it
                // shift right by one, so the loop's next index is still the next unvisited option.
                // For example, [A, lang, B] becomes [lang, A, B] at index 1, and index 2 then
                // checks B.
                FilterOption filter = (FilterOption) filteredItems.get(s);
                if (filter.getKey().equals("langId")) {
                    filteredItems.remove(s);
                    filteredItems.add(0, filter);
                }
            }
        }
    }
}
