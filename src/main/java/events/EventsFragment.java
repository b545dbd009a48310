/*
 * Shows a paged list of events that the user can search, filter and narrow by category, and opens
 * the detail screen for a tapped event. onCreate restores EventsState from saved state or from the
 * arguments, and onCreateView applies the last search keyword and wires the views. onViewCreated
 * then observes the view model and starts an ElementsTask. Its onFiltersLoaded callback sets the
 * filters and makes the first request. Every reload goes through requestEvents: offset 0 clears
 * the list, and scrolling near the end asks for the next page starting at the current item count.
 * Pages arrive through newEvents and are appended to state.events, the list the adapter shows. A
 * local broadcast receiver updates seat and attendee counts in place.
 */
package events;

import filters.CourseFilter;
import filters.ElementActions;
import filters.ElementAdapter;
import filters.ElementsTask;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.FilterOption;
import filters.SearchCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import categories.Category;
import categories.CategoryBlock;

import core.schoox.events.eventBundle.Activity_EventBundle;
import core.pelviria.events.eventCard.Activity_EventCard;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.ItemSpacingDecoration;
import core.pelviria.utils.SearchHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;
import app.EventScope;

public class EventsFragment extends CategoryFragment implements SearchCallback,
        ElementActions.ElementActionListener {
    /**
     * Holds everything that has to survive recreation. It is written in onSaveInstanceState and
     * read back in onCreate, and the keyword, filters context and loaded events all live here.
     */
    private EventsState state;
    private ElementAdapter suggestionAdapter;
    /**
     * Chips for the selected filter options, with an optional category-name chip at index 0;
     * rebuilt by buildSuggestions.
     */
    private ArrayList suggestions;
    private EventListAdapter adapter;
    private EventsViewModel viewModel;
    /**
     * Stays null until filters load, and the export button ignores clicks while it is null.
     */
    private ArrayList filterIds;
    private CourseFilter options;
    private TextView searchLabel;
    private RecyclerView suggestionList;
    private EditText searchField;
    private RecyclerView eventList;
    private RelativeLayout headerContainer;
    private LinearLayout searchContainer;
    private TextView searchKeywordView;
    private ImageView clearSearchButton;
    /**
     * Used to debounce typing; pending searches are cancelled on every keystroke.
     */
    private Handler searchHandler;
    private ProgressBar loadingBar;
    private ProgressBar pagingBar;
    private Button emptyButton;
    private ImageView exportButton;

    /**
     * Refreshes the chips first so they match the filters being requested. An offset of 0 gives
     * the adapter a new empty list, so old rows disappear before the fetch, and appended pages
     * then go into that new list. For example, after 20 rows the scroll listener calls this with
     * offset 20.
     */
    private void requestEvents(int offset) {
        updateSuggestions();

        if (offset == 0) {
            state.events = new ArrayList<>();
            adapter.setItems(state.events);
        }

        // The paging scope's selected event id is sent only when the scope is not empty; otherwise
        // 0 is sent.
        EventScope filter = state.paging;
        // totalEvents and cursor carry the category id and block id that onSelectionChanged
        // stored. The search flag is "1" or "", and options.getQuery() adds the current filter
        // query.
        viewModel.fetchEvents(state.userId, state.placeholderMode, offset, state.keyword,
                state.totalEvents, filter.isEmpty() ? 0 : filter.getSelectedEventId(),
                state.cursor, isSearchEnabled() ? "1" : "", options.getQuery());
    }

    private void restoreState(Bundle source) {
        // The bundle must hold the "state" key; newInstance and onSaveInstanceState both write it.
        state = (EventsState) source.getSerializable("state");
    }

    /**
     * Updates one loaded event when a registration changes. It does nothing until events exist,
     * matches by id, copies the new seat and attendee counts, redraws, and stops at the first
     * match.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (state == null || state.events == null || state.events.isEmpty()) {
                return;
            }

            // A broadcast without an eventId yields -1, which matches no event unless one has that
            // id.
            int eventId = intent.getExtras().getInt("eventId", -1);
            int seats = intent.getExtras().getInt("event_seats", 0);
            int attendees = intent.getExtras().getInt("event_attendees", 0);

            for (Event event : state.events) {
                if (event.getId() == eventId) {
                    event.setAvailableSeats(seats);
                    event.setAttendeeCount(attendees);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private void setupViews(View root) {
        Context context = getContext();
        searchHandler = new Handler();
        // The same receiver listens for two actions, so the single unregister in onDetach removes
        // it from both.
        LocalBroadcastManager.getInstance(context).registerReceiver(registrationReceiver, new IntentFilter("event-register"));
        LocalBroadcastManager.getInstance(context).registerReceiver(registrationReceiver, new IntentFilter("event-cancel-registration"));

        searchField = (EditText) root.findViewById(R.id.searchField);
        if (searchField != null) {
            searchField.setHint(AppUtils.translate("Search"));
            searchField.setTypeface(AppUtils.typeface);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every keystroke cancels the pending search, even if this change then returns
                    // early.
                    searchHandler.removeCallbacksAndMessages(null);
                    // One or two characters return without posting, so typing "ab" only cancels
                    // the earlier search. The length is checked before trimming, so three spaces
                    // pass the check and store an empty keyword.
                    if (charSequence.length() >= 3) {
                        state.keyword = charSequence.toString();
                        state.keyword = state.keyword.trim();
                    } else if (charSequence.length() == 0) {
                        state.keyword = "";
                    } else {
                        return;
                    }

                    // Runs one second after the last accepted change, and reads state.keyword when
                    // it fires rather than when it was posted.
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applySearchKeyword(state.keyword);
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        exportButton = (ImageView) root.findViewById(R.id.filterButton);
        AppUtils.loadAcademyLogo(exportButton, Application_Pelviria.getInstance().getAcademy().getLogoUrl());
        loadingBar = (ProgressBar) root.findViewById(R.id.loadingProgress);
        pagingBar = (ProgressBar) root.findViewById(R.id.pagingProgress);
        emptyButton = (Button) root.findViewById(R.id.emptyButton);
        emptyButton.setTypeface(AppUtils.typeface);

        // The initial text; the emptyState observer sets it again later and also takes the keyword
        // into account.
        if (state.placeholderMode) {
            emptyButton.setText(AppUtils.translate("Results will be shown here"));
        } else {
            emptyButton.setText(AppUtils.translate("No events to show"));
        }

        // Tapping the empty-state button retries the load from the start.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestEvents(0);
            }
        });

        suggestionList = (RecyclerView) root.findViewById(R.id.suggestionList);

        headerContainer = (RelativeLayout) root.findViewById(R.id.headerContainer);
        ViewCompat.setElevation(headerContainer, getResources().getDimension(R.dimen.headerElevation));

        searchContainer = (LinearLayout) root.findViewById(R.id.searchKeywordContainer);
        searchLabel = (TextView) root.findViewById(R.id.searchKeywordLabel);
        searchLabel.setText(AppUtils.translate("Search Keyword:"));
        searchKeywordView = (TextView) root.findViewById(R.id.searchKeywordValue);
        searchKeywordView.setText(state.keyword);
        clearSearchButton = (ImageView) root.findViewById(R.id.clearSearchButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the keyword and reloads from offset 0, then hides the keyword bar.
                state.keyword = "";
                requestEvents(0);
                searchContainer.setVisibility(View.GONE);
            }
        });
        // The keyword bar is shown only when a keyword is present at setup, for example one
        // restored from SearchHistory.
        searchContainer.setVisibility(AppUtils.nullIfEmpty(state.keyword) != null ? View.VISIBLE : View.GONE);

        eventList = (RecyclerView) root.findViewById(R.id.eventList);
        adapter = new EventListAdapter();
        adapter.setSelectedEventId(state.paging.getSelectedEventId());
        eventList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        eventList.setLayoutManager(layoutManager);
        // Decoration order matters: the divider sits at index 0 and the spacing at index 1, so the
        // paging observer can insert and remove its own spacing at index 2.
        DividerItemDecoration decoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.listDivider));
        eventList.addItemDecoration(decoration);
        eventList.addItemDecoration(new ItemSpacingDecoration(AppUtils.dpToPx(16), 0), 1);
        eventList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Load the next page once the end of the list is within five items
                if (totalItemCount <= (lastVisibleItem + 5)) {
                    requestEvents(totalItemCount);
                }
            }
        });

        if (exportButton != null) {
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored until onFiltersLoaded or onFiltersChanged has set both values.
                    if (options == null || filterIds == null) {
                        return;
                    }

                    // Passes a copy of filterIds, the category id as a string or "" when there is
                    // no category, and the search flag.
                    showDialog(ElementActions.newInstance(options.getTitle(),
                            new ArrayList<>(filterIds), "events",
                            getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                            isSearchEnabled() ? "1" : ""));
                }
            });
        }

        // The header is hidden in placeholder mode.
        headerContainer.setVisibility(!state.placeholderMode ? View.VISIBLE : View.GONE);

        adapter.setListener(new EventListAdapter.OnEventClickListener() {
            @Override
            public void onEventClick(Event event) {
                launchEventDetail(event);
            }
        });
    }

    /**
     * Creates a new adapter and layout manager on every call, and hides the strip when there are
     * no chips.
     */
    private void updateSuggestions() {
        if (suggestions != null && !suggestions.isEmpty()) {
            suggestionList.setVisibility(View.VISIBLE);
            suggestionAdapter = new ElementAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            suggestionList.setNestedScrollingEnabled(false);
            suggestionList.setLayoutManager(layoutManager);
            suggestionList.setAdapter(suggestionAdapter);
            suggestionAdapter.setItems(suggestions);
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Selected filter options come first. When a category name is set and totalEvents is not 0
     * (that is, after a category was chosen), a label-only option with that name is inserted at
     * index 0.
     */
    private void buildSuggestions() {
        suggestions = FilterGroup.selectedOptions(options.getFilters(),filterIds);

        if (AppUtils.nullIfEmpty(state.headerText) != null && state.totalEvents != 0) {
            FilterOption filter = new FilterOption();
            filter.setLabel(state.headerText);
            suggestions.add(0, filter);
        }
    }

    @Override
    public void onFiltersLoaded(String filter) {
        EventFilterSet filterSet = EventFilterSet.parse(filter);

        // A null parse result counts as a failure: an error is shown, the filters become an empty
        // CourseFilter, export is disabled, and loading is turned off with the empty state on, so
        // the empty button can appear.
        if (filterSet != null) {
            exportButton.setClickable(true);
            filterIds = filterSet.getFilters();
            // A missing course filter is replaced with an empty one, so options is non-null from
            // here on.
            options = filterSet.getCourseFilter() != null ? filterSet.getCourseFilter() : new CourseFilter();
            buildSuggestions();
            requestEvents(0);
        } else {
            AppUtils.showErrorMessage(getActivity());
            options = new CourseFilter();
            exportButton.setClickable(false);
            viewModel.loadingState().postValue(false);
            viewModel.emptyState().postValue(true);
        }
    }

    @Override
    public void onSelectionChanged(CategoryBlock block, Category category, int tabPosition) {
        super.onSelectionChanged(block, category, tabPosition);
        // The category id goes into totalEvents, the name becomes the header chip, and the block
        // id becomes the cursor.
        state.totalEvents = category.getId();
        state.headerText = category.getName();
        state.cursor = block.getId();

        // Before the filters load, only the state is updated; the first request in onFiltersLoaded
        // then picks these values up.
        if (options != null) {
            buildSuggestions();
            requestEvents(0);
        }
    }

    /**
     * Called by the debounced watcher; always restarts from offset 0 with the new keyword.
     */
    public void applySearchKeyword(String keyword) {
        state.keyword = keyword;
        requestEvents(0);
    }

    @Override
    public void onFiltersChanged(CourseFilter filters, ArrayList ids) {
        filterIds = ids;
        options = filters;
        buildSuggestions();
        requestEvents(0);
    }

    private void launchEventDetail(Event event) {
        Bundle args = new Bundle();
        Intent intent;

        // Events with sub-events open the bundle screen at index 0 under master_id; others open
        // the card screen. The two screens use different extra keys.
        if (event.getSubEventCount() > 0) {
            args.putLong("master_id", event.getId());
            args.putInt("sequential_index", 0);
            args.putInt("type", event.getEventType());
            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            args.putLong("eventId", event.getId());
            args.putInt("eventType", event.getEventType());
            intent = new Intent(getActivity(), Activity_EventCard.class);
        }

        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public String getTitle() {
        return "events";
    }

    @Override
    public boolean isSearchEnabled() {
        // Only view mode 2 counts as search; the flag is sent as "1" or "" in requests and to the
        // filter task.
        return state.viewMode == 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the keyword and loaded events survive
        // recreation.
        restoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        viewModel = new ViewModelProvider(this).get(EventsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.eventsFragment, null);
        // A non-empty last keyword overrides the restored one. The history is then cleared so the
        // keyword is applied only once.
        String lastKeyword = SearchHistory.getLastKeyword();
        if (AppUtils.nullIfEmpty(lastKeyword) != null) {
            state.keyword = lastKeyword;
        }
        SearchHistory.clear();
        setupViews(root);
        return root;
    }

    public static EventsFragment newInstance(EventsState state) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the two registrations made in setupViews.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(registrationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.loadingState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }

                // INVISIBLE keeps the bar's space in the layout, so the list does not shift.
                loadingBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.pagingState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean paging) {
                if(paging == null) {
                    return;
                }

                // While a page loads, extra bottom spacing sits at decoration index 2
                if (paging) {
                    eventList.addItemDecoration(new ItemSpacingDecoration(AppUtils.dpToPx(10), AppUtils.dpToPx(50)), 2);
                    pagingBar.setVisibility(View.VISIBLE);
                } else {
                    // Removes the extra spacing only when it exists, so a false value arriving
                    // without an earlier true leaves the divider and the base spacing alone.
                    if (eventList.getItemDecorationCount() > 2) {
                        eventList.removeItemDecorationAt(2);
                    }
                    pagingBar.setVisibility(View.GONE);
                }
            }
        });
        viewModel.emptyState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty == null) {
                    return;
                }

                // The button shows only when the view model reports empty and the adapter has no
                // rows, so an empty next page keeps the loaded rows on screen.
                empty = empty && adapter.getItems().size() == 0;

                // Placeholder text appears only in placeholder mode with no keyword; a search with
                // no results shows the "No events" text.
                if (state.placeholderMode && TextUtils.isEmpty(state.keyword)) {
                    emptyButton.setText(AppUtils.translate("Results will be shown here"));
                } else {
                    emptyButton.setText(AppUtils.translate("No events to show"));
                }

                emptyButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.errorState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean error) {
                if (error != null && error) {
                    AppUtils.showErrorMessage(getPelviriaActivity());
                }
            }
        });
        viewModel.newEvents().observe(getViewLifecycleOwner(), new Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> newEvents) {
                // Appends the page to the shared list and hands the same list back, which redraws
                // every row.
                state.events.addAll(newEvents);
                adapter.setItems(state.events);
            }
        });

        // Resets paging, starts the filter task whose callback makes the first request, and shows
        // the loading bar in the meantime.
        viewModel.resetPaging();
        new ElementsTask("events", this, isSearchEnabled() ? "1" : "", "").execute();
        viewModel.loadingState().postValue(true);
    }

    /**
     * Serializable so it can travel in the arguments and saved-state bundles. The final fields are
     * fixed at creation, and the rest change as the user searches, picks categories and loads
     * pages.
     */
    public static class EventsState implements Serializable {
        public final EventScope paging;
        public final long userId;
        public boolean placeholderMode;
        public final int viewMode;
        public String keyword;
        /**
         * Set to the selected category's id in onSelectionChanged and sent with every request.
         */
        public int totalEvents;
        /**
         * Null until the first requestEvents(0) assigns a new list.
         */
        public List<Event> events;
        public int cursor;
        public String headerText;

        /**
         * Defaults to placeholderMode false and an empty keyword.
         */
        public EventsState(EventScope paging, long userId, int viewMode) {
            this(paging, userId, viewMode, false, "");
        }

        public EventsState(EventScope paging, long userId, int viewMode, boolean placeholderMode, String keyword) {
            this.paging = paging;
            this.userId = userId;
            this.viewMode = viewMode;
            this.keyword = keyword;
            this.placeholderMode = placeholderMode;
        }
    }
}
