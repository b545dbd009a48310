/*
 * Shows an event's waiting list as a paged, searchable, sortable list of registrants that can be
 * approved or declined one at a time or all at once. onCreate reads the event id, event type and
 * connected course from the intent or the saved state, sets a default name-ascending sort, and
 * asks EventCardViewModel for the first page. Results arrive through the observed waitList and
 * pass through handleLoadResult to showRegistrants. Search, filter changes and scrolling all
 * reload through the same loadWaitList call, sharing offset, searchText and sortState. Approve and
 * decline run network tasks, and on success the affected rows are removed from the local list.
 */
package core.pelviria.events.eventCard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filters.CourseFilter;
import filters.ElementActions;
import filters.ElementAdapter;
import filters.FilterGroup;
import filters.FilterOption;

import app.event.EventMember;
import app.event.EventMassActionTask;
import app.event.EventMembersResponse;
import app.event.RemoveFromWaitListTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.events.eventCard.ApprovalsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import miraro.pelviria.R;

public class Activity_WaitingList extends PelviriaActivity implements ElementActions.ElementActionListener, ApprovalsAdapter.ApprovalListener{

    private ImageView searchIcon;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private RecyclerView sortRecycler;
    private RelativeLayout topLayout;
    private RecyclerView registrantsRecycler;
    private EditText searchEditText;


    private CourseFilter sortState;
    private ElementAdapter sortAdapter;
    /**
     * Selected options shown as chips in sortRecycler; setupSortFilters rebuilds them each time
     * the sort or filter changes.
     */
    private ArrayList sortFilters;

    private ApprovalsAdapter adapter;
    /**
     * Registrants loaded so far across all pages. The first page replaces this list and later
     * pages are appended to it before it is handed to adapter.
     */
    private ArrayList registrants;

    /**
     * Tag placed on the search field in initViews.
     */
    private static String closedTag = "closed";
    /**
     * Index of the first registrant requested by the latest load. A value of 0 marks a fresh load,
     * which makes showRegistrants replace the list rather than append to it.
     */
    private int offset;
    private LinearLayoutManager layoutManager;


    /**
     * Deadline for the search debounce. Each qualifying keystroke sets it one second ahead, and a
     * delayed search runs only once the clock has passed it.
     */
    private long lastSearchTime;
    private String searchText = "";
    private Handler handler;

    private RelativeLayout countLayout;

    private TextView countText;
    private Button approveAllButton;
    private Button declineAllButton;

    private EventCardViewModel viewModel;

    private long eventId;
    /**
     * A value of -1 means the event has no connected course. In that case no prerequisite filter
     * is offered and -1 is sent as the prerequisite value.
     */
    private long courseId;
    private int eventType;
    /**
     * Label for both sort options. It is set in setStaticTexts, which must run before
     * buildSortAndFilterOptions reads it.
     */
    private String sortLabel;

    private TextView emptyText;
    private String emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_list);

        //Initialize
        viewModel = new ViewModelProvider(this).get(EventCardViewModel.class);

        //get argument if exists
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            eventId = bundle.getLong("event_id");
            eventType = bundle.getInt("event_type");
            courseId = bundle.getLong("course_connected");
        } else {
            eventId = savedInstanceState.getLong("event_id");
            eventType = savedInstanceState.getInt("event_type");
            courseId = savedInstanceState.getLong("course_connected");
        }

        // Every emitted response goes to handleLoadResult, whether it is a loading marker, a first
        // page or a later page.
        viewModel.waitList.observe(this, response -> {
            EventMembersResponse result = (EventMembersResponse) response;
            handleLoadResult(result);
        });

        // Starts from the academy's course filter and forces ascending name sorting. When a course
        // is connected, prerequisite "0" selects all registrants.
        sortState = Application_Pelviria.getInstance().getAcademy().getCourseFilter();
        sortState.setSortDirection("ASC");
        sortState.setSortBy("name");
        HashMap<String, String> values = new HashMap<>();
        values.put("sort", "ASC");
        values.put("sortBy", "name");
        if (courseId != -1) {
            values.put("prerequisites", "0");
        }
        sortState.setFilters(values);
        // After recreation the saved filter replaces these defaults, so the user's last sort and
        // filter survive a configuration change.
        if (savedInstanceState != null) {
            sortState = (CourseFilter) savedInstanceState.getSerializable("preSetValues");
        }
        handler = new Handler();

        registrants = new ArrayList<EventMember>();
        offset = 0;

        // The order matters: initViews finds the views and setStaticTexts sets sortLabel, and only
        // then can the sort options be built with their label.
        initViews();
        setStaticTexts();
        setListeners();
        setupSortFilters(sortState, buildSortAndFilterOptions());
        // The first page asks for prerequisites -1 when there is no course and otherwise uses the
        // current values, the defaults above or the restored state.
        viewModel.loadWaitList(eventId, searchText, offset,
                courseId == -1 ? -1 : Integer.parseInt(sortState.getFilters().get("prerequisites")),
                courseId,
                "DESC".equalsIgnoreCase(sortState.getSortDirection()),
                eventType);
    }

    /**
     * Builds the option groups for the filter dialog and the chips. There is always a "sort" group
     * with ascending and descending name options, which share a value and differ only in
     * direction. When a course is connected there is also a "prerequisites" group, whose values 0,
     * 1 and 2 are the strings later parsed into the load request.
     */
    private ArrayList buildSortAndFilterOptions() {
        ArrayList optionsTypes = new ArrayList<FilterGroup>();

        FilterGroup group_sort = new FilterGroup();
        group_sort.setKey("sort");
        group_sort.setType("sorting");
        ArrayList<FilterOption> sortingOptions = new ArrayList<>();
        FilterOption option = new FilterOption();
        option.setValue("name");
        option.setLabel(sortLabel);
        option.setDirection("ASC");

        FilterOption option2 = new FilterOption();
        option2.setValue("name");
        option2.setLabel(sortLabel);
        option2.setDirection("DESC");

        sortingOptions.add(option);
        sortingOptions.add(option2);
        group_sort.setOptions(sortingOptions);
        optionsTypes.add(group_sort);


        if (courseId != -1) {
            ArrayList<FilterOption> options = new ArrayList<>();
            FilterGroup group = new FilterGroup();
            group.setKey("prerequisites");
            group.setType("filter");
            FilterOption option3 = new FilterOption();
            option3.setValue("0");
            option3.setLabel(AppUtils.translate("All Registrants"));

            FilterOption option4 = new FilterOption();
            option4.setValue("1");
            option4.setLabel(AppUtils.translate("Registrants that haven't completed the prerequisites"));

            FilterOption option5 = new FilterOption();
            option5.setValue("2");
            option5.setLabel(AppUtils.translate("Registrants that have completed the prerequisites"));
            options.add(option3);
            options.add(option4);
            options.add(option5);
            group.setOptions(options);
            optionsTypes.add(group);
        }


        return optionsTypes;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("event_id", eventId);
        outState.putInt("event_type", eventType);
        outState.putLong("course_connected", courseId);
        outState.putSerializable("preSetValues", sortState);
    }

    private void setListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input that arrives before the adapter exists is ignored.
                if (adapter == null)
                    return;

                // Only empty text (a cleared search) or more than three characters triggers a
                // search; typing one to three characters does nothing.
                if (s.length() > 3 || s.length() == 0) {

                    // For example, keys at 0 ms and 400 ms set the deadline to 1000 and then 1400.
                    // The first delayed task wakes near 1000, finds the clock not past 1400 and
                    // skips, so only the latest input is searched.
                    lastSearchTime = System.currentTimeMillis() + 1000L;

                    // The text is captured now because the task runs a second later.
                    String text = s.toString();
                    handler.postDelayed(() -> {
                        applySearch(text);
                    }, 1000L);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // Searches only if no newer input arrived during the delay
            private void applySearch(CharSequence s) {
                if (System.currentTimeMillis() > lastSearchTime) {
                    loadWithSearch(s.toString());
                }
            }
        });

        // The search icon opens the sort and filter dialog.
        searchIcon.setOnClickListener(this::onFilterClicked);

        registrantsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItems = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Load the next page when close to the end of the list
                if (totalItems <= lastVisible + 5) {
                    // The loading flag also acts as a guard, so repeated scroll events do not fire
                    // duplicate requests. handleLoadResult or showRegistrants clears it.
                    if (!adapter.isShowLoading()) {
                        adapter.setShowLoading(true);
                        offset = totalItems;

                        // Unlike the other loads, this call reads the prerequisite value only if
                        // it is present and sends -1 otherwise.
                        viewModel.loadWaitList(eventId,
                                searchText,
                                offset,
                                sortState.getFilters().get("prerequisites") != null ? Integer.parseInt(sortState.getFilters().get("prerequisites")) : -1,
                                courseId,
                                "DESC".equalsIgnoreCase(sortState.getSortDirection()),
                                eventType);
                    }
                }


            }
        });

        approveAllButton.setOnClickListener(this::onApproveAllClicked);
        declineAllButton.setOnClickListener(this::onDeclineAllClicked);
    }

    private void onDeclineAllClicked(View view) {
        setAllRegistrantsStatus(false);
    }

    private void onApproveAllClicked(View view) {
        setAllRegistrantsStatus(true);
    }

    private void setStaticTexts() {
        sortLabel = AppUtils.translate("Alphabetical");
        approveAllButton.setText(AppUtils.translate("Approve All"));
        declineAllButton.setText(AppUtils.translate("Decline All"));
        emptyMessage = AppUtils.translate("No Registrants to show");
        emptyText.setText(emptyMessage);
        searchEditText.setHint(AppUtils.translate("Search"));
    }

    private void initViews() {
        setToolbarTitle(AppUtils.translate("Waiting List"));
        setupToolbarNavigation();
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        sortRecycler = (RecyclerView) findViewById(R.id.sort_recycler);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        registrantsRecycler = (RecyclerView) findViewById(R.id.registrants_recycler);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        countText = (TextView) findViewById(R.id.count_text);
        approveAllButton = (Button) findViewById(R.id.approve_all_button);
        declineAllButton = (Button) findViewById(R.id.decline_all_button);
        countLayout = (RelativeLayout) findViewById(R.id.count_layout);

        AppUtils.setIconColor(searchIcon, Application_Pelviria.getInstance().getAcademy().isThemed());

        searchEditText.setTag(closedTag);
        searchIcon.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        registrantsRecycler.setLayoutManager(layoutManager);
        adapter = new ApprovalsAdapter(this);
        registrantsRecycler.setAdapter(adapter);

    }

    /**
     * Opens the dialog with a freshly built list of option groups and the current filter title;
     * the chosen state comes back through onFiltersChanged.
     */
    private void onFilterClicked(View view) {
        showFilterDialog(ElementActions.newInstance(sortState.getTitle(), new ArrayList<>(buildSortAndFilterOptions()), "", "", ""));
    }

    /**
     * A null result or status code -1000 counts as a failure. The loading row is hidden, an error
     * is shown, and the current list stays as it is.
     */
    private void handleLoadResult(EventMembersResponse result) {
        if (result == null || result.getStatusCode() == -1000) {
            adapter.setShowLoading(false);
            AppUtils.showErrorMessage(this);
            return;
        }

        // While a request is in progress the response only toggles the progress bar; the list is
        // updated once a finished response arrives.
        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);

        if (!result.isLoading()) {
            showRegistrants(result);
        }
    }

    /**
     * A new search always restarts from the first page, so its results replace the current list.
     */
    private void loadWithSearch(String searchText) {
        this.searchText = searchText;
        offset = 0;
        viewModel.loadWaitList(eventId, searchText, offset,
                courseId == -1 ? -1 : Integer.parseInt(sortState.getFilters().get("prerequisites")),
                courseId,
                "DESC".equalsIgnoreCase(sortState.getSortDirection()),
                eventType);
    }

    private void showRegistrants(EventMembersResponse result) {
        adapter.setShowLoading(false);

        if (result == null) {
            AppUtils.showErrorMessage(this);
            if (offset == 0) {
                registrantsRecycler.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            return;
        }

        registrantsRecycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Offset 0 means a fresh load, so the page replaces the list; any other offset appends the
        // page to the rows already shown.
        if (offset == 0) {
            registrants = result.getMembers();
        } else {
            registrants.addAll(result.getMembers());
        }
        updateCountView();
        adapter.setItems(registrants);
    }

    /**
     * Builds the chip row from the options that FilterGroup.selectedOptions picks for the current
     * filter values, and hides the row when it returns none.
     */
    private void setupSortFilters(CourseFilter sortState, ArrayList optionsTypes) {
        sortFilters = FilterGroup.selectedOptions(sortState.getFilters(), optionsTypes);

        if (!sortFilters.isEmpty()) {
            sortRecycler.setVisibility(View.VISIBLE);
            sortAdapter = new ElementAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            sortRecycler.setNestedScrollingEnabled(false);
            sortRecycler.setLayoutManager(layoutManager);
            sortRecycler.setAdapter(sortAdapter);
            sortAdapter.setFilterGroups(sortFilters);
        } else {
            sortRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * An empty list hides the count and the list and shows the empty message. Otherwise the count
     * shows the number of rows loaded so far; for example, 12 rows fill the translated "%d
     * Registrants" format with 12.
     */
    private void updateCountView() {
        if (registrants.isEmpty()) {
            countLayout.setVisibility(View.GONE);
            registrantsRecycler.setVisibility(View.GONE);
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            countText.setText(String.format(AppUtils.translate("%d Registrants"), registrants.size()));
        }
    }

    /**
     * Receives the state chosen in the dialog and reloads from the first page, keeping the current
     * search text.
     */
    @Override
    public void onFiltersChanged(CourseFilter state, ArrayList options) {
        // The dialog stores the direction under "sort", while the loads read getSortDirection, so
        // the value is copied across. For example, "DESC" makes the request descending.
        if (state.getFilters().containsKey("sort")) {
            state.setSortDirection(state.getFilters().get("sort"));
        }

        sortState = state;

        setupSortFilters(sortState, buildSortAndFilterOptions());

        offset = 0;

        viewModel.loadWaitList(eventId, searchText, offset,
                courseId == -1 ? -1 : Integer.parseInt(sortState.getFilters().get("prerequisites")),
                courseId,
                "DESC".equalsIgnoreCase(sortState.getSortDirection()),
                eventType);
    }

    /**
     * Approves (true) or declines (false), in one request, every registrant matching the current
     * search and prerequisite filter.
     */
    private void setAllRegistrantsStatus(boolean confirm) {
        EventMassActionTask task = new EventMassActionTask(Application_Pelviria.getInstance().getAcademy().getId(),
                eventId,
                courseId,
                searchText,
                eventType,
                courseId == -1 ? -1 : Integer.parseInt(sortState.getFilters().get("prerequisites")),
                confirm,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onError(String message) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showErrorMessage(Activity_WaitingList.this);
                    }

                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            // A status of "0" is treated as success: the local list is emptied and
                            // the empty state is shown without reloading.
                            if (response.optString("status", "").equals("0")) {
                                registrants.clear();
                                adapter.setItems(registrants);
                                updateCountView();
                            }
                        } else {
                            AppUtils.showErrorMessage(Activity_WaitingList.this);
                        }
                    }
                });
        task.execute();
    }

    /**
     * Approves or declines a single member; on success only that member's row is removed from the
     * local list.
     */
    private void updateRegistrantStatus(EventMember member, boolean confirm) {
        RemoveFromWaitListTask task = new RemoveFromWaitListTask(Application_Pelviria.getInstance().getAcademy().getId(), member.getUserId(), eventId, eventType, confirm, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_WaitingList.this);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    if (response.optString("status", "").equals("0")) {
                        // Removes the first entry with the same user id. The break exits the loop
                        // right after the removal, so the for-each never continues over a list
                        // that was modified during iteration.
                        for (EventMember registrant : (ArrayList<EventMember>) registrants) {
                            if (registrant.getUserId() == member.getUserId()) {
                                registrants.remove(registrant);
                                adapter.setItems(registrants);
                                updateCountView();
                                break;
                            }
                        }
                    }
                } else {
                    AppUtils.showErrorMessage(Activity_WaitingList.this);
                }
            }
        });
        task.execute();
    }

    //region Adapter Interface
    @Override
    public void onDecline(EventMember member) {
        updateRegistrantStatus(member, false);
    }

    @Override
    public void onApprove(EventMember member) {
        updateRegistrantStatus(member, true);
    }
    //endregion
}
