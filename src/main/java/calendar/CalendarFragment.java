/*
 * Shows a month calendar that marks event days with colored dots, with a two-column grid of event
 * labels below and tabs that switch between the user's own events and all events. All screen state
 * (user id, source, loaded data, chosen tab) sits in a serializable CalendarState. That state is
 * read from the arguments or the saved bundle in onCreate, which must run before setupViews reads
 * it, and it is written back in onSaveInstanceState. Events are requested from
 * CalendarViewModel.loadEvents on first layout, on each month change and on each tab switch. The
 * observer set in onViewCreated stores each result in the state, rebuilds the per-day grouping and
 * the dots, and refreshes the label grid. Tapping a day that has events opens
 * EventsDialogFragment, either as a dialog or embedded in the layout when the layout has an extra
 * container.
 */
package calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import widget.GridSpacingItemDecoration;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.format.TextStyle;

import android.graphics.Color;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;
import org.threeten.bp.DayOfWeek;
import miraro.pelviria.R;
import qa.CourseFilter;

public class CalendarFragment extends Fragment {

    /**
     * Receives taps on the go-to-all row. Besides the instance passed to newInstance, a parent
     * fragment or host activity implementing this interface is also accepted.
     */
    public interface OnGoToAllListener {

        void onGoToAll();
    }

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and its loaded
     * data outlives configuration changes.
     */
    private CalendarViewModel viewModel;

    /**
     * Holds everything needed to rebuild the screen; it is mutated in place by the tab listeners
     * and the data observer.
     */
    private CalendarState state;

    private MaterialCalendarView calendarView;

    private RecyclerView eventList;

    private LabelAdapter labelAdapter;

    private TextView goToAllText;

    private OnGoToAllListener listener;

    private ImageView headerIcon;
    private TextView headerText;

    private LinearLayout listContainer;
    private FrameLayout goToAllContainer;

    private TextView myEventsTab;
    private TextView allEventsTab;

    private LinearLayout dialogContainer;
    private TextView eventsTitle;
    private LinearLayout extraContainer;


    /**
     * Becomes true only when the inflated layout contains extra_container. Day details are then
     * embedded into dialogContainer instead of being shown as a dialog.
     */
    private boolean inlineMode = false;

    /**
     * Maps each CalendarDay to its events and is rebuilt by addEventMarkers on every data update.
     * It is null until the first load arrives, and the date listener checks for that before
     * opening anything.
     */
    Map eventsByDay;

    /**
     * The listener is kept only in a field, not in the bundle. After the system recreates the
     * fragment it is null, and the click handler then falls back to a parent fragment or the
     * activity.
     */
    public static CalendarFragment newInstance(CalendarState state, OnGoToAllListener listener) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("state", state);
        CalendarFragment calendarFragment = new CalendarFragment();
        calendarFragment.setArguments(arguments);
        calendarFragment.listener = listener;

        return calendarFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the state comes from the arguments written by newInstance; after
        // recreation it comes from the bundle saved under the same "state" key.
        Bundle saved = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(saved);

        viewModel = new ViewModelProvider(this).get(CalendarViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.fragment_calendar, null);

        setupViews(v);

        return v;
    }

    /**
     * Any exception thrown here is logged and swallowed, so the views after the failing step stay
     * unset while the fragment still shows.
     */
    private void setupViews(View v) {
        try {
            Context context = getContext();

            calendarView = v.findViewById(R.id.calendar_view);
            // The selection starts at today, so the first load below asks for the current month
            // and year.
            calendarView.setSelectedDate(CalendarDay.today());

            // Only 1 to 7 are accepted because DayOfWeek.of throws outside that ISO range, where 1
            // is Monday. Any other value, such as 0, becomes 7, which is Sunday.
            int dow = state.source.getFirstDayOfWeek();
            if (dow < 1 || dow > 7) {
                dow = 7;
            }

            calendarView.state()
                    .edit()
                    .setFirstDayOfWeek(DayOfWeek.of(dow))
                    .commit();

            listContainer = v.findViewById(R.id.list_container);
            eventList = v.findViewById(R.id.event_list);
            labelAdapter = new LabelAdapter();
            // The decoration gets the same span count of 2 as the layout manager, with 1dp of
            // spacing converted to pixels.
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, AppUtils.dpToPx(getContext(), 1), true);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            eventList.setLayoutManager(layoutManager);
            eventList.addItemDecoration(itemDecoration);
            eventList.setAdapter(labelAdapter);

            // The result does not come back here. It arrives through the observer registered in
            // onViewCreated, which is set up after this method returns.
            viewModel.loadEvents(state.userId, 0, 0, 0, calendarView.getSelectedDate().getMonth(), calendarView.getSelectedDate().getYear(), state.myEventsOnly, 3, 0);

            allEventsTab = v.findViewById(R.id.all_events_tab);
            allEventsTab.setTypeface(AppUtils.defaultTypeface);
            allEventsTab.setText(AppUtils.translate("All Events"));

            myEventsTab = v.findViewById(R.id.my_events_tab);
            myEventsTab.setTypeface(AppUtils.defaultTypeface);
            myEventsTab.setText(AppUtils.translate("My Events"));
            myEventsTab.setOnClickListener(myEventsListener);
            allEventsTab.setOnClickListener(allEventsListener);

            goToAllText = v.findViewById(R.id.go_to_all_text);
            dialogContainer = v.findViewById(R.id.dialog_container);
            // Only layouts that contain extra_container also supply events_title, which the inline
            // branch of the date listener writes to.
            if (v.findViewById(R.id.extra_container) != null) {
                extraContainer = v.findViewById(R.id.extra_container);
                eventsTitle = v.findViewById(R.id.events_title);
                inlineMode = true;
            }

            CourseFilter filters = Application_Pelviria.getInstance().getAcademy();
            boolean hasAllEvents = filters.hasAllEvents();
            boolean hasMyEvents = filters.hasMyEvents();
            // Both tabs are shown only when the academy allows both kinds of events; if either is
            // missing, there is nothing to switch between and both are hidden.
            myEventsTab.setVisibility(hasAllEvents && hasMyEvents ? View.VISIBLE : View.GONE);
            allEventsTab.setVisibility(hasAllEvents && hasMyEvents ? View.VISIBLE : View.GONE);

            goToAllContainer = v.findViewById(R.id.go_to_all_container);
            goToAllContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnGoToAllListener target = listener;
                    if (target == null && getParentFragment() instanceof OnGoToAllListener) {
                        target = (OnGoToAllListener) getParentFragment();
                    } else if (target == null && getActivity() instanceof OnGoToAllListener) {
                        target = (OnGoToAllListener) getActivity();
                    }
                    if (target != null) {
                        target.onGoToAll();
                    }
                }
            });

            // The go-to-all row is visible only when the source has an all-events link. Its click
            // handler falls back to a parent fragment or activity that implements the listener.
            if (state.source.getAllEventsLink() != null) {
                goToAllContainer.setVisibility(View.VISIBLE);
                goToAllText.setText(AppUtils.translate("Go to All Events"));
            } else {
                goToAllContainer.setVisibility(View.GONE);
            }

            // Theme mode 6 selects the light text color and the alternative background; every
            // other mode uses the accent color and the default background.
            if (AppUtils.getThemeMode(Application_Pelviria.getInstance()) == 6) {
                goToAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                goToAllContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.go_to_all_background_alt));
            } else {
                goToAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_accent));
                goToAllContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.go_to_all_background));
            }


            // Styling follows the restored myEventsOnly, so a recreated fragment keeps the same
            // tab highlighted.
            updateTabStyles(state.myEventsOnly);

            //Listeners
            calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                    // Each page change reloads with the new month and year and the current tab
                    // filter. The observer then replaces the dots for every day.
                    viewModel.loadEvents(state.userId, 0, 0, 0, date.getMonth(), date.getYear(), state.myEventsOnly, 3, 0);
                }
            });

            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                    // Only days present in the grouping open details; tapping a day without events
                    // does nothing.
                    Map<CalendarDay, List<EventItem>> eventMap = CalendarFragment.this.eventsByDay;
                    if (eventMap != null && eventMap.containsKey(date)) {
                        // CalendarDay months run from 1 to 12, so for a day in March (3) the value
                        // 2 is passed, and the day number is appended after a space.
                        String title = DateUtils.getMonthName(date.getMonth() - 1) + " " + date.getDay();
                        DialogFragment dialog = EventsDialogFragment.newInstance(eventMap.get(date), title, inlineMode);
                        if (!inlineMode) dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                        else {
                            FragmentManager transaction = getActivity().getSupportFragmentManager();
                            // Earlier inline content is cleared first, so the container holds only
                            // one day's frame.
                            if (dialogContainer != null && dialogContainer.getChildCount() > 0)
                                dialogContainer.removeAllViewsInLayout();

                            eventsTitle.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
                            eventsTitle.setText(title);
                            FrameLayout inflated = new FrameLayout(getContext());
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The 50dp negative top margin pulls the frame up over the content
                            // above it.
                            params.setMargins(AppUtils.dpToPx(0), AppUtils.dpToPx(-50), AppUtils.dpToPx(0), AppUtils.dpToPx(0));
                            inflated.setLayoutParams(params);
                            // The fixed id 61 lets the transaction place the fragment into this
                            // frame. Because commit runs later, the frame is already attached to
                            // dialogContainer when the fragment is added.
                            inflated.setId(61);
                            // Any earlier fragment tagged "dialog" is removed in the same
                            // transaction, so repeated taps replace the details instead of
                            // stacking them.
                            Fragment previous = transaction.findFragmentByTag("dialog");
                            FragmentTransaction fragmentTransaction = transaction.beginTransaction();
                            if (previous != null) fragmentTransaction.remove(previous);
                            fragmentTransaction.add(inflated.getId(), dialog, "dialog").commit();

                            dialogContainer.addView(inflated);
                        }
                    }
                }
            });

            calendarView.setTitleFormatter(new TitleFormatter() {
                @Override
                public CharSequence format(CalendarDay day) {
                    Calendar calendar = Calendar.getInstance();
                    // java.util.Calendar months are 0-based, so CalendarDay month 1 (January)
                    // becomes 0. The time is set to midnight.
                    calendar.set(day.getYear(), day.getMonth() - 1, day.getDay(), 0, 0, 0);
                    return DateUtils.formatMonthYear(calendar.getTime(), DateUtils.getLocale());
                }
            });

            calendarView.setWeekDayFormatter(new WeekDayFormatter() {
                @Override
                public CharSequence format(DayOfWeek dayOfWeek) {
                    // Weekday headers use the short localized names from DateUtils' locale rather
                    // than the device default.
                    return dayOfWeek.getDisplayName(TextStyle.SHORT, DateUtils.getLocale());
                }
            });

            headerText = v.findViewById(R.id.header_text);
            headerText.setText(state.source.getTitle());
            headerIcon = v.findViewById(R.id.header_icon);
            headerIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.calendar_header_icon));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void restoreState(Bundle saved) {
        // The whole object is carried through the bundle, including the last loaded data and the
        // tab choice.
        state = (CalendarState) saved.getSerializable("state");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed
        // and registered again for each new view. The latest value is delivered on registration,
        // so a recreated view redraws from the cached data.
        viewModel.getEventsData().observe(getViewLifecycleOwner(), new Observer<EventsData>() {
            @Override
            public void onChanged(EventsData eventsData) {
                if (eventsData != null) {
                    // Stored in the state so the data survives through onSaveInstanceState.
                    state.data = eventsData;

                    CalendarFragment.this.addEventMarkers();

                    // When no events exist, the whole label area is hidden and the labels are not
                    // refreshed.
                    if (state.data.getEvents().isEmpty()) {
                        listContainer.setVisibility(View.GONE);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                        CalendarFragment.this.updateAdapter();
                    }
                }
            }
        });
    }

    /**
     * Files each event under every calendar day it touches, computed in DateUtils' time zone.
     * Start and end are in seconds and are multiplied by 1000L, a long, before being used as
     * milliseconds.
     */
    private Map groupEventsByDay(List<EventItem> events) {
        Map<CalendarDay, List<EventItem>> map = new HashMap<>();
        for (EventItem event : events) {
            Calendar from = Calendar.getInstance(DateUtils.getTimeZone());
            from.setTimeInMillis(event.getStartTime() * 1000L);

            Calendar to = Calendar.getInstance(DateUtils.getTimeZone());
            to.setTimeInMillis(event.getEndTime() * 1000L);

            // An event that starts and ends on the same calendar day gets a single key.
            if (to.get(Calendar.DAY_OF_MONTH) == from.get(Calendar.DAY_OF_MONTH)
                    && to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                    && to.get(Calendar.YEAR) == from.get(Calendar.YEAR)) {
                // CalendarDay expects months from 1 to 12, hence the +1 on Calendar.MONTH.
                CalendarDay key = CalendarDay.from(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
                if (map.containsKey(key)) {
                    map.get(key).add(event);
                } else {
                    List<EventItem> acum = new ArrayList<>();
                    acum.add(event);
                    map.put(key, acum);
                }
            } else {
                // A multi-day event is added to each day from its start while the next day still
                // lies within keyMin..keyMax, both ends included. For example, an event running
                // from the 10th to the 12th is added to the 10th, 11th and 12th, then the 13th
                // falls outside the range and the loop stops.
                CalendarDay keyMin = CalendarDay.from(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
                CalendarDay keyMax = CalendarDay.from(to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH));

                CalendarDay iterate = CalendarDay.from(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
                do {
                    if (map.containsKey(iterate)) {
                        map.get(iterate).add(event);
                    } else {
                        List<EventItem> acum = new ArrayList<>();
                        acum.add(event);
                        map.put(iterate, acum);
                    }
                    // Advancing the Calendar instead of building the next date by hand rolls over
                    // month and year, so the 31st of a 31-day month moves to the 1st.
                    from.add(Calendar.DAY_OF_MONTH, 1);
                    iterate = CalendarDay.from(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
                } while (iterate.isInRange(keyMin, keyMax));
            }

        }
        return map;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the full state so onCreate can restore it instead of falling back to the original
        // arguments.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * All decorators are removed first, so dots from a previous month or filter do not remain.
     * Each day then gets one dot per distinct category.
     */
    private void addEventMarkers() {
        if (calendarView != null) {
            calendarView.removeDecorators();

            this.eventsByDay = groupEventsByDay(state.data.getEvents());

            Set<CalendarDay> set = this.eventsByDay.keySet();
            for (CalendarDay key : set) {
                int index = 0;
                List<EventItem> list = (List<EventItem>) this.eventsByDay.get(key);

                // Holds the categories already seen for this day. Two events in the same category
                // produce one dot, colored by the first of them.
                Set processedColors = new HashSet<>();

                for (int i = 0; i < list.size(); i++) {
                    if (!processedColors.contains(list.get(i).getCategory())) {
                        processedColors.add(list.get(i).getCategory());
                        // index is the dot's position among this day's dots, so three categories
                        // give 0, 1 and 2. Color.parseColor throws on a color string it cannot
                        // parse.
                        SessionDotDecorator dot = new SessionDotDecorator(new ArrayList<>(Arrays.asList(key)), index, 15, Color.parseColor(list.get(i).getColor()));
                        calendarView.addDecorator(dot);
                        index++;
                    }
                }
            }
        }
    }

    private void updateAdapter() {
        // The grid shows the labels from the loaded data, not the events themselves.
        labelAdapter.setData(getActivity(), state.data.getLabels());
    }


    /**
     * A reload happens only on an actual switch; tapping the tab that is already active does
     * nothing. getCurrentDate gives the month being displayed, so the reload matches the visible
     * page rather than the selected day.
     */
    private View.OnClickListener myEventsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!state.myEventsOnly) {
                state.myEventsOnly = true;
                viewModel.loadEvents(state.userId, 0, 0, 0, calendarView.getCurrentDate().getMonth(), calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
                updateTabStyles(state.myEventsOnly);
            }
        }
    };

    private View.OnClickListener allEventsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (state.myEventsOnly) {
                state.myEventsOnly = false;
                viewModel.loadEvents(state.userId, 0, 0, 0, calendarView.getCurrentDate().getMonth(), calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
                updateTabStyles(state.myEventsOnly);
            }
        }
    };

    /**
     * Each drawable is mutated before it is wrapped, so setting it on one tab does not change the
     * shared state of other drawables from the same resource.
     */
    private void updateTabStyles(boolean myEvents) {
        Drawable active = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected).mutate());
        Drawable inactive = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.tab_unselected).mutate());
        if (myEvents) {
            myEventsTab.setBackground(active);
            myEventsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light));

            allEventsTab.setBackground(inactive);
            allEventsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
        } else {
            allEventsTab.setBackground(active);
            allEventsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light));

            myEventsTab.setBackground(inactive);
            myEventsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
        }
    }


    /**
     * Travels through a Bundle by Java serialization, so the objects it references, such as the
     * source and the data, must be serializable too. Its fields are package-private and changed
     * directly by the fragment.
     */
    public static class CalendarState implements Serializable {

        final long userId;
        final long groupId;
        final CalendarSource source;
        EventsData data;
        boolean myEventsOnly;

        public CalendarState(long userId, long groupId, CalendarSource source) {
            this.userId = userId;
            this.groupId = groupId;
            this.source = source;

            // A new state starts with empty data and with the all-events tab selected.
            this.data = new EventsData();
            this.myEventsOnly = false;
        }
    }
}
