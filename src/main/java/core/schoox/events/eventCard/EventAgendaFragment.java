/*
 * Shows an event's agenda from the activity-wide EventCardViewModel. The user can switch times
 * between local and GMT, add the event to the device calendar, or download its iCal file. onAttach
 * gets the view model, and onCreateView binds the views, sets the texts and then attaches the
 * listeners. onViewCreated observes the schedule, and each finished load builds a new
 * SectionAdapter in showAgenda. useLocalTimezone is shared by the switch, the adapter and the note
 * text, and setTimezoneLocal keeps all three in step. The schedule stored by showAgenda is what
 * the calendar and download actions read.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.events.eventCard.EventCardViewModel;
import core.pelviria.events.eventCard.SectionAdapter;

import dialogs.DialogCallback;

import miraro.pelviria.R;

import app.event.EventSchedule;
import app.event.EventSegment;

public class EventAgendaFragment extends CategoryFragment implements SectionAdapter.SectionListener {

    private long eventId;
    private RelativeLayout contentLayout;
    private Button addToCalendarButton;
    private RecyclerView sessionList;
    private ProgressBar progressBar;
    private EventCardViewModel viewModel;
    private CardView card;
    private Button downloadButton;
    private TextView downloadDescription;
    private TextView fileNoteText;
    private RelativeLayout toggleRow;
    private TextView viewAgendaLabel;
    private TextView timezoneText;
    private Switch timezoneSwitch;
    private SectionAdapter sessionAdapter;
    private String gmtNote;
    private String localTimezoneNote;
    private boolean useLocalTimezone;
    private boolean showDetails;
    private LinearLayout downloadSection;
    /**
     * The launcher is registered when the fragment is constructed, because the activity result API
     * requires registration before the fragment is created. Its result goes to onPermissionResult,
     * which downloads only when permission is granted.
     */
    private androidx.activity.result.ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted)
            );
    private EventSchedule eventData;
    private String timeZoneName;

    /**
     * This reads eventData, so it depends on showAgenda having stored a schedule first.
     */
    private void downloadIcs() {
        AppUtils.downloadFile(getActivity(), eventData.getICalUrl(), eventData.getEventName(), "ics", true);
        AppUtils.showMessage(getActivity(), AppUtils.translate("Check notifications for the download progress"));
    }

    private void setListeners() {
        addToCalendarButton.setOnClickListener(v -> addToCalendar(v));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a dialog is shown and no permission check or download
                // happens.
                if (!AppUtils.isNetworkAvailable())
                    new AlertDialogFragment.Builder().setTargetId("noNetDialog").setMessage(AppUtils.translate("Go online to download this file")).setOkText(AppUtils.translate("OK")).setData(new DialogCallback()).build().show(getActivity().getSupportFragmentManager(), "noNetDialog");
                else {
                    // If the check passes, the download starts now. Otherwise the download can
                    // only start through permissionLauncher's result in onPermissionResult.
                    if (PermissionUtils.checkPermission((PelviriaActivity) getActivity(), permissionLauncher, 1))
                        downloadIcs();
                }
            }
        });

        // Tapping the row flips the switch from the stored flag. The switch's own listener then
        // routes the change through setTimezoneLocal.
        toggleRow.setOnClickListener(v -> toggleTimezone(v));

        timezoneSwitch.setOnCheckedChangeListener((b, i) -> onTimezoneChecked(b, i));
    }

    private void setTexts() {
        viewAgendaLabel.setText(AppUtils.translate("View agenda in your time zone"));
        downloadDescription.setText(AppUtils.translate("Download and share ical file"));
        fileNoteText.setText(AppUtils.translate("The file will help you to store and exchange calendaring and scheduling information for the event."));
        downloadButton.setText(AppUtils.translate("Download iCal"));
        addToCalendarButton.setText(AppUtils.translate("Add to Calendar"));
        // These two notes are kept for setTimezoneLocal. The GMT note later gets timeZoneName
        // appended to it.
        gmtNote = AppUtils.translate("The agenda is in GMT");
        localTimezoneNote = AppUtils.translate("Agenda is in your time zone");

        // The first note shown is the local one, matching useLocalTimezone, which onCreateView
        // sets to true before this runs.
        timezoneText.setText(localTimezoneNote);
    }

    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.GONE);
        downloadSection = view.findViewById(R.id.listContainer);
        progressBar = view.findViewById(R.id.progressBar);
        sessionList = view.findViewById(R.id.recyclerView);
        addToCalendarButton = view.findViewById(R.id.addToCalendarButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        card = view.findViewById(R.id.downloadCard);
        downloadDescription = view.findViewById(R.id.downloadTitle);
        fileNoteText = view.findViewById(R.id.downloadDescription);
        toggleRow = view.findViewById(R.id.timezoneRow);
        viewAgendaLabel = view.findViewById(R.id.timezoneLabel);
        timezoneText = view.findViewById(R.id.timezoneNote);
        timezoneSwitch = view.findViewById(R.id.timezoneSwitch);
        // The switch is set before setListeners attaches its listener, so this line does not
        // trigger setTimezoneLocal.
        timezoneSwitch.setChecked(useLocalTimezone);
    }

    private void addToCalendar(View v) {
        // The begin and end times from the schedule are seconds and are multiplied by 1000 to get
        // the milliseconds that CalendarContract expects. For example, 3600 becomes 3,600,000.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, eventData.getEventName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, eventData.getLocation())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventData.getCalendarStart() * 1000L)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventData.getCalendarEnd() * 1000L)
                .putExtra(CalendarContract.Events.DESCRIPTION, eventData.getCalendarDescription())
                ;

        // If no app can handle the insert intent, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void toggleTimezone(View v) {
        // setChecked fires the change listener only when the state actually changes, and
        // !useLocalTimezone always differs from the synced flag.
        timezoneSwitch.setChecked(!useLocalTimezone);
    }

    private void onTimezoneChecked(CompoundButton b, boolean i) {
        setTimezoneLocal(i);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted)
            downloadIcs();
    }

    /**
     * A null emission shows an error. While the schedule is loading, only the spinner is shown.
     * Each finished emission rebuilds the whole agenda.
     */
    private void onEventLoaded(EventSchedule eventData) {
        if (eventData == null)
            AppUtils.showErrorMessage(getActivity());
        else {
            progressBar.setVisibility(eventData.isLoading() ? View.VISIBLE : View.GONE);

            if (!eventData.isLoading()) {
                showAgenda(eventData);
            }
        }
    }

    public static EventAgendaFragment newInstance(long eventId) {
        EventAgendaFragment fragment = new EventAgendaFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAgenda(EventSchedule eventData) {
        contentLayout.setVisibility(View.VISIBLE);
        this.eventData = eventData;
        // Every day gets setCurrent(showDetails) before the adapter is built. onCreateView sets
        // showDetails to false.
        for (int index = 0; index < eventData.getDays().size(); index++)
            eventData.getDays().get(index).setCurrent(showDetails);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        sessionList.setLayoutManager(linearLayoutManager);

        // The offset is stored for the GMT note text. It is set only here, so it stays null until
        // the first agenda is shown.
        timeZoneName = eventData.getTimeOffset();
        // The adapter is created with the current time zone choice, so a switch change made before
        // loading still applies.
        sessionAdapter = new SectionAdapter(eventData.getDays(), this, useLocalTimezone);
        sessionList.setAdapter(sessionAdapter);

        addToCalendarButton.setVisibility(eventData.isShowAddToCalendar() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSectionOpened(int position) {

    }

    /**
     * Before showAgenda has run, only the choice is stored, and showAgenda applies it to the new adapter.
     */
    void setTimezoneLocal(boolean local) {
        useLocalTimezone = local;
        if (sessionAdapter != null)
            sessionAdapter.setShowTimes(local);
        // When the choice is GMT, the offset text is joined straight onto the GMT note with no
        // separator.
        timezoneText.setText(local ? localTimezoneNote : gmtNote + timeZoneName);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity, so this fragment sees the same schedule as the
        // other fragments that use it.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentEventAgenda, null);

        // Saved state comes first and the creation arguments second. newInstance writes the
        // arguments under the same "eventId" key.
        if (savedInstanceState != null)
            eventId = savedInstanceState.getLong("eventId");
        else {
            if (getArguments() != null)
                eventId = getArguments().getLong("eventId");
        }

        // These are reset each time the view is created, so after recreation the agenda always
        // starts in local time with setCurrent(false) on every day.
        useLocalTimezone = true;
        showDetails = false;

        bindViews(view);
        setTexts();
        setListeners();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed, so emissions never reach views that are gone.
        viewModel.eventData.observe(getViewLifecycleOwner(), schedule -> onEventLoaded(schedule));
    }

    @Override
    public void onSegmentSelected(EventSegment s) {

    }
}
