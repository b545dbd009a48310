/*
 * Shows the user's coaching sessions for one calendar month or one selected day, with a calendar
 * that marks session days, a paged list, text search, state and role filters and a topic
 * selection. Each change of range, filter, topic or search resets the offset field and calls
 * requestSessions, which builds a parameter map and hands it to the view model. Results come back
 * through the sessionsResult observer into showSessions, which reads the same offset field to
 * decide whether to replace or append the list. Scrolling near the end calls loadPage with the
 * current item count as the next offset, and a local broadcast reloads the first page.
 */
package coaching;

import filters.CourseFilter;
import filters.ElementActions;
import filters.ElementAdapter;
import filters.FilterGroup;
import filters.FilterOption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import core.schoox.coaching.coaching_card.Activity_CoachingCard;
import core.pelviria.coaching.coaching_new_session.Activity_CoachingSelectUsers;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;

import categories.CategoryBlock;
import categories.Category;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

import miraro.pelviria.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calendar.SessionDotDecorator;

public class CoachingSessionsFragment extends CategoryFragment implements SessionsAdapter.Listener, ElementActions.ElementActionListener {

  /**
   * Holds every session fetched for the current range and filters; it is cleared when a first-page
   * result arrives, appended to for later pages, then handed to the adapter and the calendar
   * markers.
   */
  private ArrayList sessionList;
  private SessionsAdapter sessionsAdapter;
  private ArrayList filterGroups;
  private CourseFilter sessionFilter;
  private UserSessionsViewModel viewModel;

  private boolean coachingEnabled;
  /**
   * Copied from the last successful result's hasMore and reset on first-page or failed results;
   * the scroll listener only asks for another page while it is true.
   */
  private boolean moreAvailable = false;
  /**
   * Offset of the most recent request. Callers set it before requestSessions because showSessions
   * reads this field, not the request's parameter, to tell a first page (0) from a later page.
   */
  private int offset = 0;

  private LinearLayout emptyLayout;
  private RelativeLayout filteredEmptyLayout;
  private ProgressBar progressBar;
  private FloatingActionButton addSessionButton;
  private MaterialCalendarView calendarView;
  private TextView resetDateButton;
  private RelativeLayout contentLayout;
  private RecyclerView sessionsRecycler;
  private RecyclerView topicsRecycler;
  private TextView selectedDateLabel;
  private MotionLayout motionLayout;
  private ImageView filterIcon;
  /**
   * Start and end of the range currently shown, in the API date format, covering either a whole
   * month or a single day; paging, search, filter and topic changes reuse them.
   */
  private String startDate;
  private String endDate;
  /**
   * Next-page address from the last successful result; loadPage sends it on, and an empty value
   * means the request URL is built from the parameters instead.
   */
  private String loadMoreUrl = "";
  private Handler searchHandler;
  private String topicId;
  private String userSearch = "";
  private String topicName = "";
  /**
   * Deadline one second after the latest qualifying keystroke; a posted search runs only when the
   * clock has passed it.
   */
  private long lastSearchTime;
  /**
   * True when the selected topic category is the one keyed without_topic; topicId is then empty
   * and a withoutTopic parameter is sent.
   */
  boolean withoutTopic = false;

  private boolean scrollingDisabled = false;

  private boolean pendingReload = false;


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Scoped to this fragment through ViewModelProvider; requestSessions feeds it parameters and
    // onViewCreated observes its sessionsResult.
    viewModel = new ViewModelProvider(this).get(UserSessionsViewModel.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDetach, so updateReceiver can fire during the whole
    // time between the two, even before a view exists.
    LocalBroadcastManager.getInstance(Application_Pelviria.getInstance()).registerReceiver(updateReceiver, new IntentFilter("update-coaching-listing"));

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_coaching_sessions, null);
    coachingEnabled = Application_Pelviria.getInstance().getAcademy().isCoachingEnabled();
    searchHandler = new Handler();
    sessionList = new ArrayList<>();
    // Each new view starts from the first page with an empty list.
    offset = 0;
    filterGroups = buildFilterGroups();
    sessionFilter = Application_Pelviria.getInstance().getAcademy().getCourseFilter();
    // Default filters are states "0" (All Active Sessions) and role "1" (As Coach) when coaching
    // is enabled, otherwise "2" (As Learner); they are written into the filter object returned by
    // the academy before any saved state replaces it.
    HashMap<String, String> filterCriteria = new HashMap<>();
    filterCriteria.put("states", "0");
    if (coachingEnabled) {
      filterCriteria.put("coachingUserRole", "1");
    } else {
      filterCriteria.put("coachingUserRole", "2");
    }
    sessionFilter.setFilters(filterCriteria);
    sessionFilter.setSelectedSort(0);
    // Saved filter groups and filter replace the defaults, read under the same keys
    // onSaveInstanceState writes.
    if (savedInstanceState != null) {
      filterGroups = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
      sessionFilter = (CourseFilter) savedInstanceState.getSerializable("preSetValuesGoals");
    }
    bindViews(view);
    // Calculate current full month
    Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
    // First instant of the current month: day and hour go to their actual minimums (1 and 0), with
    // minutes and seconds at 0.
    cal.set(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.getActualMinimum(Calendar.DAY_OF_MONTH),
        cal.getActualMinimum(Calendar.HOUR_OF_DAY),
        0,
        0
    );
    String startDate = DateUtils.formatApiDate(cal.getTimeInMillis());

    // Last second of the current month: getActualMaximum is read from the same calendar, so a
    // 30-day month gives day 30 at 23:59:59 and a February in a leap year gives day 29.
    cal.set(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.getActualMaximum(Calendar.DAY_OF_MONTH),
        cal.getActualMaximum(Calendar.HOUR_OF_DAY),
        59,
        59
    );
    String endDate = DateUtils.formatApiDate(cal.getTimeInMillis());
    this.startDate = startDate;
    this.endDate = endDate;

    // Initial request for the first page of the month, with no search text and no next-page URL.
    requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, "", withoutTopic);
    return view;
  }

  /**
   * Rebuilds all calendar dots from the given list: existing decorators are removed, then each
   * session adds one SessionDotDecorator for its day with an index counting up within that day, so
   * three sessions on one day get indices 0, 1 and 2.
   */
  private void addCalendarMarkers(ArrayList sessions) {
    if (calendarView != null) {
      calendarView.removeDecorators();

      Map<CalendarDay, List<TimeSlot>> sessionsByDay = groupSessionsByDay(sessions);
      for (CalendarDay day : sessionsByDay.keySet()) {
        List<TimeSlot> daySessions = sessionsByDay.get(day);
        int index = 0;
        for (int i = 0; i < daySessions.size(); i++) {
          SessionDotDecorator sessionDecorator = new SessionDotDecorator(
              new ArrayList<>(Arrays.asList(day)),
              index++,
              15,
              ContextCompat.getColor(getContext(), R.color.calendar_dot)
          );
          calendarView.addDecorator(sessionDecorator);
        }
      }
    }
  }

  /**
   * Groups sessions by the calendar day of their start time in the app's time zone, turning
   * Calendar's month (March is 2) into CalendarDay's month (March is 3).
   */
  private Map<CalendarDay, List<TimeSlot>> groupSessionsByDay(List<TimeSlot> sessions) {
    Map<CalendarDay, List<TimeSlot>> result = new HashMap<>();

    for (TimeSlot session : sessions) {
      Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
      cal.setTimeInMillis(DateUtils.toMillis(session.getStartTime()));
      CalendarDay day = CalendarDay.from(
          cal.get(Calendar.YEAR),
          cal.get(Calendar.MONTH) + 1, // 0-based
          cal.get(Calendar.DAY_OF_MONTH)
      );

      if (result.containsKey(day)) {
        result.get(day).add(session);
      } else {
        List<TimeSlot> list = new ArrayList<>();
        list.add(session);
        result.put(day, list);
      }
    }

    return result;
  }

  /**
   * Builds the groups offered in the filter dialog: a states group with values 0 to 4 and, only
   * when coaching is enabled, a coachingUserRole group with values 1 and 2. These values end up in
   * the filter map that is sent with each request.
   */
  private ArrayList buildFilterGroups() {
    ArrayList<FilterGroup> groups = new ArrayList<>();

    FilterGroup stateGroup = new FilterGroup();
    stateGroup.setKey("states");

    ArrayList<FilterOption> stateOptions = new ArrayList<>();

    FilterOption activeOption = new FilterOption();
    activeOption.setValue("0");
    activeOption.setLabel(AppUtils.translate("All Active Sessions"));
    stateOptions.add(activeOption);

    FilterOption incompleteOption = new FilterOption();
    incompleteOption.setValue("1");
    incompleteOption.setLabel(AppUtils.translate("Incomplete"));
    stateOptions.add(incompleteOption);

    FilterOption draftOption = new FilterOption();
    draftOption.setValue("2");
    draftOption.setLabel(AppUtils.translate("Draft"));
    stateOptions.add(draftOption);

    FilterOption completedOption = new FilterOption();
    completedOption.setValue("3");
    completedOption.setLabel(AppUtils.translate("Completed"));
    stateOptions.add(completedOption);

    FilterOption canceledOption = new FilterOption();
    canceledOption.setValue("4");
    canceledOption.setLabel(AppUtils.translate("Canceled"));
    stateOptions.add(canceledOption);

    stateGroup.setOptions(stateOptions);
    groups.add(stateGroup);

// Only show if coaching is enabled
    if (coachingEnabled) {
      FilterGroup roleGroup = new FilterGroup();
      roleGroup.setKey("coachingUserRole");

      ArrayList<FilterOption> roleOptions = new ArrayList<>();

      FilterOption coachOption = new FilterOption();
      coachOption.setValue("1");
      coachOption.setLabel(AppUtils.translate("As Coach"));
      roleOptions.add(coachOption);

      FilterOption learnerOption = new FilterOption();
      learnerOption.setValue("2");
      learnerOption.setLabel(AppUtils.translate("As Learner"));
      roleOptions.add(learnerOption);

      roleGroup.setOptions(roleOptions);
      groups.add(roleGroup);
    }
    return groups;
  }

  /**
   * Looks up and configures the views and wires the search box, scroll paging, calendar callbacks
   * and filter icon; it must run before any result arrives, since showSessions uses these views.
   */
  private void bindViews(View view) {
    contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
    calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_view);
    // DayOfWeek.of(1) is Monday, so calendar weeks start on Monday.
    calendarView.state()
        .edit()
        .setFirstDayOfWeek(DayOfWeek.of(1))
        .commit();

    emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
    TextView noDataTextView = (TextView) view.findViewById(R.id.no_data_text);
    noDataTextView.setText(AppUtils.translate("No data to show"));
    resetDateButton = (TextView) view.findViewById(R.id.reset_date_button);
    resetDateButton.setText(AppUtils.translate("Reset selected date"));
    resetDateButton.setVisibility(View.GONE);
    resetDateButton.setOnClickListener(this::onResetDateClicked);
    selectedDateLabel = view.findViewById(R.id.sessions_title);
    // The heading starts with the current month; calendar callbacks later replace it with the
    // shown month or selected day.
    selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• " + DateUtils.formatMonth(Calendar.getInstance(DateUtils.getTimeZone()).getTime())));
    filterIcon = (ImageView) view.findViewById(R.id.filter_icon);
    AppUtils.tintImage(filterIcon, Application_Pelviria.getInstance().getAcademy().getThemeColor());
    topicsRecycler = (RecyclerView) view.findViewById(R.id.selected_filters_list);
    EditText searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
    searchEditText.setHint(AppUtils.translate("Search"));
    searchEditText.addTextChangedListener(new TextWatcher() {
                                  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                                  @Override
                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Only empty text or text of at least three characters
                                    // schedules a search; one or two characters neither post a
                                    // search nor move the deadline.
                                    if (s.length() >= 3 || s.length() == 0) {
                                      // Each qualifying keystroke moves the deadline one second
                                      // ahead and posts a check for one second later: keystrokes
                                      // at 0 ms and 400 ms set deadlines 1000 and 1400, so the
                                      // check posted first sees 1000 is not past 1400 and does
                                      // nothing.
                                      lastSearchTime = System.currentTimeMillis() + 1000; // save accidentally triggered searches
                                      searchHandler.postDelayed(() -> searchSessions(s), 1000);
                                    }
                                  }

                                  private void searchSessions(CharSequence s) {
                                    // Starts over at the first page and stores the text so later
                                    // range and filter changes keep searching with it.
                                    if (System.currentTimeMillis() > lastSearchTime) {
                                      offset = 0;
                                      userSearch = s.toString();
                                      requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, userSearch, withoutTopic);
                                    }
                                  }

                                  @Override public void afterTextChanged(Editable s) {}
                                }
    );
    addSessionButton = (FloatingActionButton) view.findViewById(R.id.add_session_button);
    addSessionButton.setVisibility(View.GONE);
    addSessionButton.setOnClickListener(this::onAddSessionClicked);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    filteredEmptyLayout = view.findViewById(R.id.loading_layout);
    sessionsAdapter = new SessionsAdapter();
    sessionsAdapter.setListener(this);
    sessionsRecycler = view.findViewById(R.id.sessions_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    sessionsRecycler.setLayoutManager(layoutManager);
    sessionsRecycler.setAdapter(sessionsAdapter);
    sessionsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // With 20 items loaded and item 15 the last visible one, 15 + 5 = 20 reaches the count, so
        // the next page is requested with offset 20.
        int maxVisible = layoutManager.getItemCount();
        int checkPos = layoutManager.findLastVisibleItemPosition() + 5; // load the next page when the end of the list is near

        // moreAvailable is true only after a successful page reports more, and the adapter's
        // loading flag holds off a second request while a later page is in flight. The value from
        // getItemCount() becomes the next offset.
        if (moreAvailable && maxVisible <= checkPos) {
          if (!sessionsAdapter.isLoading()) {
            loadPage(maxVisible);
          }
        }
      }
    });
    // Format title using the user's Locale
    calendarView.setTitleFormatter(day -> formatDayTitle(day));

    // Format weekday labels using day-of-week (e.g., Monday)
    calendarView.setWeekDayFormatter(dayOfWeek -> formatWeekdayLabel(dayOfWeek));
    // Month changes and date taps both reset the offset and request a new range.
    calendarView.setOnMonthChangedListener(this::onMonthChanged);
    calendarView.setOnDateChangedListener(this::onDateSelected);
    if (filterIcon != null) {
      filterIcon.setOnClickListener(this::onFilterClicked);
    }
  }

  /**
   * Goes back from a selected day to its whole month. The button is shown only after
   * onDateSelected selects a day, so a selected date is expected here. The calendar is first set
   * to that day so that getActualMinimum and getActualMaximum, evaluated before each later set,
   * give that month's bounds.
   */
  private void onResetDateClicked(View widget) {
    CalendarDay selectedDate = calendarView.getSelectedDate();

    // Update label
    Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
    cal.set(selectedDate.getYear(), selectedDate.getMonth() - 1, selectedDate.getDay());
    String formattedDate = DateUtils.formatMonth(cal.getTime());
    selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• " + formattedDate));

    // Deselect and reload full-month data
    calendarView.clearSelection();

    // A day in April gives April 1 00:00:00 to April 30 23:59:59.
    cal.set(selectedDate.getYear(), selectedDate.getMonth() - 1, cal.getActualMinimum(Calendar.DAY_OF_MONTH), cal.getActualMinimum(Calendar.HOUR_OF_DAY), 0, 0);
    String startDate = DateUtils.formatApiDate(cal.getTimeInMillis());
    cal.set(selectedDate.getYear(), selectedDate.getMonth() - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), cal.getActualMaximum(Calendar.HOUR_OF_DAY), 59, 59);
    String endDate = DateUtils.formatApiDate(cal.getTimeInMillis());

    this.startDate = startDate;
    this.endDate = endDate;
    this.offset = 0;
    requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, userSearch, withoutTopic);

    setResetButtonVisible(false);
  }

  /**
   * Opens the user selection screen with a start time: the selected day at the current time of
   * day, since cal.set changes only year, month and day, or the current moment when no day is
   * selected. The value stays 0 only if the calendar view is missing.
   */
  private void onAddSessionClicked(View view) {
    long selectedDateTimeMillis = 0L;
    if (calendarView != null) {
      CalendarDay selectedDate = calendarView.getSelectedDate();
      if (selectedDate != null) {
        Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
        cal.set(selectedDate.getYear(), selectedDate.getMonth() - 1, selectedDate.getDay());
        selectedDateTimeMillis = cal.getTime().getTime();
      } else {
        selectedDateTimeMillis = System.currentTimeMillis();
      }
    }
    Intent intent = new Intent(getContext(), Activity_CoachingSelectUsers.class);
    intent.putExtra("selectedDate", selectedDateTimeMillis);
    startActivity(intent);
  }

  /**
   * Uses the device's default time zone rather than DateUtils.getTimeZone and builds midnight of
   * the given day for the calendar title.
   */
  private static CharSequence formatDayTitle(CalendarDay day) {
    Calendar cal = Calendar.getInstance();
    cal.set(day.getYear(), day.getMonth() - 1, day.getDay(), 0, 0, 0);
    return DateUtils.formatTitle(cal.getTime(), DateUtils.getLocale());
  }

  /** Format weekday names using user's locale (e.g., "Mon", "Jue") */
  private static CharSequence formatWeekdayLabel(DayOfWeek dayOfWeek) {
    return dayOfWeek.getDisplayName(TextStyle.SHORT, DateUtils.getLocale());
  }

  /**
   * A month swipe drops the day selection, hides the reset button and loads the whole new month;
   * as in onResetDateClicked, the first set makes the day bounds come from the new month.
   */
  private void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    calendarView.clearSelection();
    setResetButtonVisible(false);
    Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
    cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
    String formattedDate = DateUtils.formatMonth(cal.getTime());
    selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• " + formattedDate));

// Formulate correct startDate and endDate strings
    cal.set(date.getYear(), date.getMonth() - 1, cal.getActualMinimum(Calendar.DAY_OF_MONTH), cal.getActualMinimum(Calendar.HOUR_OF_DAY), 0, 0);
    String startDate = DateUtils.formatApiDate(cal.getTimeInMillis());
    cal.set(date.getYear(), date.getMonth() - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), cal.getActualMaximum(Calendar.HOUR_OF_DAY), 59, 59);
    String endDate = DateUtils.formatApiDate(cal.getTimeInMillis());
    this.startDate = startDate;
    this.endDate = endDate;
    this.offset = 0;
    requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, userSearch, withoutTopic);
  }

  /**
   * Narrows the range to one day, 00:00:00 to 23:59:59 in the app's time zone, and shows the reset
   * button only when the day became selected.
   */
  private void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
    Calendar cal = Calendar.getInstance(DateUtils.getTimeZone());
    cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
    String formattedDate = DateUtils.formatDate(cal.getTime());
    selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• " + formattedDate));
    setResetButtonVisible(selected);

    cal.set(date.getYear(), date.getMonth() - 1, date.getDay(), cal.getActualMinimum(Calendar.HOUR_OF_DAY), 0, 0);
    String startTime = DateUtils.formatApiDate(cal.getTimeInMillis());

    cal.set(date.getYear(), date.getMonth() - 1, date.getDay(), cal.getActualMaximum(Calendar.HOUR_OF_DAY), 59, 59);
    String endTime = DateUtils.formatApiDate(cal.getTimeInMillis());
    this.startDate = startTime;
    this.endDate = endTime;
    this.offset = 0;
    requestSessions(sessionFilter.getFilters(), offset, startTime, endTime, "", topicId, userSearch, withoutTopic);
  }

  /**
   * Gives the filter dialog a copy of the filter group list; the chosen filter comes back through
   * onFiltersChanged.
   */
  private void onFilterClicked(View view) {
    ArrayList filteringSortingList2 = new ArrayList<>(filterGroups);
    ElementActions filterDialog = ElementActions.newInstance(sessionFilter.getTitle(), filteringSortingList2, "", "", "");
    showDialog(filterDialog);
  }

  /**
   * Stores the offset first so showSessions appends, and passes the saved next-page URL as
   * loadMoreURL, which SessionsRequestTask uses in place of a built URL when it is non-empty.
   */
  private void loadPage(int offset) {
    this.offset = offset;
    requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, loadMoreUrl, topicId, "", withoutTopic);
  }

  public static CoachingSessionsFragment newInstance() {
    CoachingSessionsFragment frag = new CoachingSessionsFragment();
    Bundle args = new Bundle();
    frag.setArguments(args);
    return frag;
  }

  /**
   * Renders one result from the view model. Null shows the error state. For a first page the list
   * and paging state are reset. A result still marked loading shows the loading layout, or the
   * adapter's loading row for later pages, and returns early. A status of -1000 or a non-empty
   * error message shows the error state. Otherwise paging, the add button, the list and the
   * calendar dots are updated.
   */
  private void showSessions(UserSessionsResult result) {
    progressBar.setVisibility(View.GONE);
    if (result == null) {
      emptyLayout.setVisibility(View.VISIBLE);
      sessionsRecycler.setVisibility(View.GONE);
      AppUtils.showErrorMessage(getActivity());
      return;
    }
    // The offset field tells a first page from a later one, so it must match the request that
    // produced this result.
    if (offset == 0) {
      sessionList.clear();
      sessionsRecycler.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.GONE);
      moreAvailable = false;
      loadMoreUrl = "";

      contentLayout.setVisibility(View.VISIBLE);
      filteredEmptyLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
    } else {
      // The adapter's loading flag also stops the scroll listener from requesting the same page
      // again.
      sessionsAdapter.setLoading(result.isLoading());
      sessionsAdapter.notifyDataSetChanged();
    }
    if (result.isLoading()) {
      return;
    }
    if (result.getStatusCode() == -1000) {
      AppUtils.showErrorMessage(getActivity());
      emptyLayout.setVisibility(View.VISIBLE);
      sessionsRecycler.setVisibility(View.GONE);
      moreAvailable = false;
      loadMoreUrl = "";
      return;
    }
    String error = AppUtils.emptyToNull(result.getErrorMessage());
    if (error != null) {
      emptyLayout.setVisibility(View.VISIBLE);
      sessionsRecycler.setVisibility(View.GONE);
      AppUtils.showErrorMessage(getActivity());
    } else {
      moreAvailable = result.hasMore();
      loadMoreUrl = result.getLoadMoreUrl();
      addSessionButton.setVisibility(result.canAddSession() ? View.VISIBLE : View.GONE);
      // An empty first page clears the calendar dots; an empty later page leaves the list and dots
      // as they are.
      if ((result.getSessions() == null || result.getSessions().isEmpty()) && offset == 0) {
        emptyLayout.setVisibility(View.VISIBLE);
        sessionsRecycler.setVisibility(View.GONE);
        calendarView.removeDecorators();
      } else {
        emptyLayout.setVisibility(View.GONE);
        sessionsRecycler.setVisibility(View.VISIBLE);
        if (result.getSessions() != null) {
          sessionList.addAll(result.getSessions());
        }
        sessionsAdapter.setItems(sessionList);
        // Dots are rebuilt from the whole accumulated list, not just the new page.
        addCalendarMarkers(sessionList);
        sessionsAdapter.notifyDataSetChanged();
      }
      // Filter chips are refreshed after each successful result.
      updateTopicFilters(sessionFilter, filterGroups);
    }
  }

  /**
   * Shows the filter icon only when filter groups exist and lists the selected options as chips in
   * a horizontal list. The topic label goes first when a topic with both a name and an id is
   * chosen or the without-topic category is active. A new adapter and layout manager are made on
   * every call.
   */
  private void updateTopicFilters(CourseFilter sessionFilter, ArrayList filterGroups) {
    if (filterGroups != null && !filterGroups.isEmpty()) {
      filterIcon.setVisibility(View.VISIBLE);
    } else {
      filterIcon.setVisibility(View.GONE);
    }
    ArrayList elements = FilterGroup.selectedOptions(sessionFilter.getFilters(), filterGroups);
    if ((AppUtils.emptyToNull(topicName) != null && AppUtils.emptyToNull(topicId) != null) || withoutTopic) {
      FilterOption catFilter = new FilterOption();
      catFilter.setLabel(topicName);
      elements.add(0, catFilter);
    }

    if (!elements.isEmpty()) {
      topicsRecycler.setVisibility(View.VISIBLE);
      ElementAdapter elemAdapter = new ElementAdapter();
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
      topicsRecycler.setNestedScrollingEnabled(false);
      topicsRecycler.setLayoutManager(layoutManager);
      topicsRecycler.setAdapter(elemAdapter);
      elemAdapter.setItems(elements);
    } else {
      topicsRecycler.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSelectionChanged(CategoryBlock source, Category category, int level) {
    super.onSelectionChanged(source, category, level);

    if (category != null) {
      offset = 0;
      withoutTopic = "without_topic".equalsIgnoreCase(category.getKey());
      topicId = ("all_topics".equalsIgnoreCase(category.getKey()) || withoutTopic) ? "" : String.valueOf(category.getId());
      topicName = category.getName();
      updateTopicFilters(sessionFilter, filterGroups);
      requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, userSearch, withoutTopic);
    }
  }

  @Override
  public void onSessionClicked(long sessionId) {
    Intent intent = new Intent(getContext(), Activity_CoachingCard.class);
    intent.putExtra("sessionId", sessionId);
    startActivity(intent);
  }

  /**
   * Builds the parameter map and passes it to the view model. Keys offset, start, end and
   * loadMoreURL are always present; topicIds, userSearch and withoutTopic only when set. Filter
   * values are added last, so a filter key with the same name overwrites an earlier entry. These
   * are the keys SessionsRequestTask reads.
   */
  public void requestSessions(
      HashMap filterValues,
      int offset,
      String startDate,
      String endDate,
      String loadMoreURL,
      String topicIds,
      String userSearch,
      boolean withoutTopic
  ) {
    if (offset == 0 && motionLayout != null) {
      if (motionLayout.getVisibility() == View.VISIBLE) {
        motionLayout.transitionToStart();
        sessionsRecycler.setNestedScrollingEnabled(false);
        scrollingDisabled = false;
      } else {
        sessionsRecycler.setNestedScrollingEnabled(true);
      }
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("offset", String.valueOf(offset));
    params.put("start", startDate);
    params.put("end", endDate);
    params.put("loadMoreURL", loadMoreURL);

    if (AppUtils.emptyToNull(topicIds) != null) {
      params.put("topicIds", topicIds);
    }
    // userSearch must be non-null here, since isEmpty is called on it.
    if (!userSearch.isEmpty()) {
      params.put("userSearch", userSearch);
    }
    if (withoutTopic) {
      params.put("withoutTopic", "true");
    }
    params.putAll(filterValues);
    viewModel.fetchSessions(params);
  }

  @Override
  public void onFiltersChanged(CourseFilter preSetValues, ArrayList filteringSortingList) {
    offset = 0;
    sessionFilter = preSetValues;
    filterIcon.setSelected(true);
    updateTopicFilters(sessionFilter, filterGroups);
    requestSessions(sessionFilter.getFilters(), offset, startDate, endDate, "", topicId, userSearch, withoutTopic);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Observing with the view lifecycle owner means results stop arriving once the view is
    // destroyed and start again for a new view.
    viewModel.sessionsResult.observe(getViewLifecycleOwner(), new Observer<UserSessionsResult>() {

      @Override
      public void onChanged(UserSessionsResult result) {
        showSessions(result);
      }
    });
  }

  @Override public String getTitle() {
    return "coaching_topics";
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LocalBroadcastManager.getInstance(Application_Pelviria.getInstance()).unregisterReceiver(updateReceiver);
  }

  /**
   * On the update-coaching-listing broadcast, reloads the first page with the current range, topic
   * and search; an empty filter map is used if no filter exists yet.
   */
  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {
      offset = 0;
      requestSessions(sessionFilter != null ? sessionFilter.getFilters() : new HashMap<>(),
          offset,
          startDate,
          endDate,
          "",
          topicId,
          userSearch,
          withoutTopic
      );
    }
  };

  /**
   * beginDelayedTransition must come before the visibility change so that the change is animated;
   * it needs the fragment to be attached to its activity.
   */
  private void setResetButtonVisible(boolean visible) {
    // Animate the visibility change
    TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(R.id.transition_root));
    resetDateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Saved under the keys onCreateView reads back.
    outState.putSerializable("filteringSortingList", filterGroups);
    outState.putSerializable("preSetValuesGoals", sessionFilter);
    super.onSaveInstanceState(outState);
  }
}
