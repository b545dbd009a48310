/*
 * Shows one event: the id and type come from the launching intent or saved state, the view model
 * is asked for the event info, and LiveData observers drive the UI. When the info arrives without
 * error and the event is accessible, the event's items become ViewPager2 pages labelled by a
 * TabLayout. In layouts that have a fragment container, the first item is shown there instead of
 * in the pager. Each page's data is requested once, when the page is first shown. The loaded
 * status is kept so that a QR scan result can be checked against this event and then submitted as
 * attendance.
 */
package core.pelviria.events.eventCard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import app.curriculum.IdTitle;
import app.event.EventDetails;
import app.event.EventInfo;
import app.event.EventPollsFragment;
import app.event.QrCodeInfo;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.events.eventCard.EventAgendaFragment;
import core.schoox.events.eventCard.EventCardPagerAdapter;
import core.schoox.events.eventCard.EventEquivalenciesFragment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import miraro.pelviria.R;

import tasks.EventTasks;

public class Activity_EventCard extends PelviriaActivity implements AlertDialogFragment.AlertClickListener {

    private EventCardViewModel viewModel;

    private LinearLayout contentLayout;

    /**
     * Taken from the intent on a fresh start and from saved state after recreation; missing values
     * default to 0.
     */
    private long eventId;
    /**
     * Overwritten in renderEvent with the server's value, so later loads, fragments and saved
     * state use the server's type.
     */
    private int eventType;
    private EventInfo eventInfo;
    /**
     * Set only by status responses; submitQrCode needs it non-null, and the success dialog reads
     * its QR info.
     */
    private EventDetails attendanceInfo;
    /**
     * True when the inflated layout has a fragment container; this decides whether the first item
     * is split off from the pager.
     */
    private boolean hasFragmentHost;
    /**
     * Replaced by the event's items in setupTabs; pager positions index this list after any
     * removal of the first item.
     */
    private ArrayList<IdTitle> tabs = new ArrayList<>();

    private RoundedImageView ivIcon;
    private TextView tvTitle;
    private LinearLayout actionLayout;
    private FrameLayout fragmentContainer;
    private RelativeLayout header;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_card);

        viewModel = new ViewModelProvider(this).get(EventCardViewModel.class);

        // Both handlers run on the main thread whenever the view model posts a new value,
        // including the loading states.
        viewModel.eventInfo.observe(this, response -> handleEventInfo(response));
        viewModel.eventStatus.observe(this, response -> handleAttendance(response));

        // A null bundle means a fresh start, so the ids come from the launching intent.
        if (savedInstanceState == null) {
            eventId = getIntent().getLongExtra("eventId", 0);
            eventType = getIntent().getIntExtra("eventType", 0);
        }else
        {
            eventId = savedInstanceState.getLong("eventId", 0);
            eventType = savedInstanceState.getInt("eventType", 0);
        }

        bindViews();

        // onDestroy clears the ViewModelStore, so a recreated activity gets a new view model and
        // the details are requested again.
        viewModel.loadEventDetails(eventId, eventType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the view models on every destroy, including configuration changes, so no
        // loaded data survives a rotation.
        if (getViewModelStore() != null)
            getViewModelStore().clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
    }

    private void bindViews() {
        setToolbarTitle(AppUtils.translate("Events"));
        // The layout variant is detected by the presence of the fragment container; header and
        // actionLayout are only looked up in that case and stay null otherwise.
        hasFragmentHost = findViewById(R.id.fragment_container) != null;

        if(hasFragmentHost)
        {
            header = findViewById(R.id.header);
            actionLayout = findViewById(R.id.action_layout);
            fragmentContainer = findViewById(R.id.fragment_container);
        }
        contentLayout = findViewById(R.id.content_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        ivIcon = findViewById(R.id.event_icon);
        tvTitle = findViewById(R.id.event_title);
    }

    private void setupTabs() {
        tabs = eventInfo.getItems();
        // With no items, pager and tabs are hidden; no fragment is placed in the container and no
        // status request is made.
        if (tabs.isEmpty())
        {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            return;
        }

        // With a separate fragment container the first tab is not shown in the pager
        IdTitle firstTab = null;
        // Example: with items [details, agenda, polls], details goes to the container and the
        // pager shows agenda at 0 and polls at 1.
        if(hasFragmentHost)
            firstTab = tabs.remove(0);

        tabLayout.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        // Keeps every page alive; max with 1 is needed because ViewPager2 rejects a limit of 0,
        // which would occur when the only item went to the container.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size()));
        // The load flags make repeated selection of the same page harmless, so this callback and
        // the explicit load of page 0 below do not request twice.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(final int position)
            {
                super.onPageSelected(position);
                loadTabData(position);
            }
        });
        viewPager.setAdapter(new EventCardPagerAdapter(this, tabs, eventId, eventType));

        // The mediator calls configureTab for each position to label the tab from the same list
        // the adapter uses.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position)
        ).attach();

        viewPager.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);

        // In the fragment-host layout, the tab removed above is shown in the container, and the
        // status request is made here.
        if(hasFragmentHost)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment;
            // firstTab is non-null here, because the list was non-empty before removal and
            // hasFragmentHost has not changed.
            fragment = createTabFragment(firstTab.getId());
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();

            // In this layout the status is requested whatever item went to the container; this is
            // what fills attendanceInfo for QR submission, and detailsLoaded is not set by it.
            viewModel.loadEventStatus(eventId, eventType);
        }

        // Page 0 is loaded eagerly so the first visible page gets its data.
        if (!tabs.isEmpty())
            loadTabData(0);
    }

    /**
     * Flags per item id, never reset, so each kind of data is requested at most once per activity
     * instance.
     */
    private boolean agendaLoaded;
    private boolean pollsLoaded;
    private boolean supplementalLoaded;
    private boolean equivalenciesLoaded;
    private boolean manageLoaded;
    private boolean detailsLoaded;

    /**
     * Maps a pager position to its item id and issues that item's view model request; polls and
     * manage only set their flag, and unknown ids do nothing.
     */
    public void loadTabData(int position)
    {
        String TYPE = tabs.get(position).getId();
        switch(TYPE)
        {
            case "agenda":
                if (!agendaLoaded) {
                    agendaLoaded = true;
                    viewModel.loadEventData(eventId, eventType);
                }
                break;
            case "polls":
                if (!pollsLoaded) {
                    pollsLoaded = true;
                }
                break;
            case "supplemental":
                if (!supplementalLoaded) {
                    supplementalLoaded = true;
                    viewModel.loadEventType(eventId, eventType);
                }
                break;
            case "equivalencies":
                if (!equivalenciesLoaded) {
                    equivalenciesLoaded = true;
                    viewModel.loadEventContext(eventId, eventType);
                }
                break;
            case "manage":
                if (!manageLoaded) {
                    manageLoaded = true;
                }
                break;
            case "details":
                if (!detailsLoaded) {
                    detailsLoaded = true;
                    viewModel.loadEventStatus(eventId, eventType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unknown ids fall through to the details fragment, so the container always receives a
     * fragment.
     */
    private Fragment createTabFragment(String TYPE)
    {
        switch (TYPE)
        {
            case "agenda":
                return EventAgendaFragment.newInstance(eventId);
            case "polls":
                return EventPollsFragment.newInstance(eventId, eventType);
            case "supplemental":
                return EventSupplementalFragment.newInstance(eventId, eventType);
            case "equivalencies":
                return EventEquivalenciesFragment.newInstance(eventId);
            case "manage":
                return EventActionsFragment.newInstance(eventId, eventType);
            case "details":
            default:
                return EventDetailsFragment.newInstance(eventId, eventType);
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabs.get(position).getTitle());
    }

    /**
     * eventInfo is assigned even for a null response; a null response or status code -1000 shows
     * the generic error and renders nothing.
     */
    private void handleEventInfo(EventInfo response) {
        eventInfo = response;
        if (response == null || response.getStatusCode() == -1000)
            AppUtils.showGenericError(this);
        else
        {
            // contentLayout is visible only while a response is loading and hidden once the final
            // response arrives.
            contentLayout.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            if (!response.isLoading())
                renderEvent(response);
        }
    }

    /**
     * Same loading pattern as handleEventInfo; only the final response is stored.
     */
    private void handleAttendance(EventDetails response) {
        if (response == null)
            AppUtils.showGenericError(this);
        else
        {
            contentLayout.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            if (!response.isLoading())
                setAttendance(response);
        }
    }

    private void renderEvent(EventInfo response) {
        if (response != null) {
                // A non-null mapped message marks the response as an error; the raw message is
                // shown and the pages stay hidden.
                String message = AppUtils.getErrorMessage(response.getErrorMessage());
                if (message != null) {
                    AppUtils.showErrorMessage(this, response.getErrorMessage());
                    viewPager.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                }
                else {
                    // Taking the server's type here means pages and requests created afterwards
                    // use it rather than the intent value.
                    eventType = response.getEventType();
                    tvTitle.setText(response.getTitle());
                    Picasso.get().load(response.getPicture()).fit().placeholder(R.drawable.event_placeholder).error(R.drawable.event_error).into(ivIcon);

                    if (response.isAccessible())  //has access
                    {
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        setupTabs();
                    } else {
                        // Not cancelable, so the only way out is the OK button, which leaves the
                        // screen.
                        Dialog dialog = new AlertDialog.Builder(this)
                                .setMessage(AppUtils.translate("You have no access to this page. Looks like this Event is in private mode"))
                                .setPositiveButton(AppUtils.translate("OK"), (dialogInterface, i) -> onAccessDialogOk(dialogInterface, i))
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();

                        viewPager.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                    }
                }
            }
        else
        {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void onAccessDialogOk(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Back is dispatched to the activity's callbacks; with none registered, this closes the
        // activity.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void setAttendance(EventDetails response) {
        attendanceInfo = response;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Returns null for request codes that are not from a scan, and those results go to the
        // superclass.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null)
        {
            // Null contents means the scan was cancelled, and nothing is shown.
            if(result.getContents() != null)
            {
                Uri url = Uri.parse(result.getContents());

                // Example: a scanned URL with query "?eventId=42&userId=7" gives eventId 42 and
                // userId 7; a missing or empty parameter leaves 0.
                String param1 = url.getQueryParameter("eventId");
                // This local shadows the field; the field is compared below through this.eventId.
                int eventId = 0;
                if(param1 != null && !param1.isEmpty()){
                    try {
                        eventId = Integer.parseInt(param1);
                    } catch (NumberFormatException e) {
                        showQrResultDialog("qrCodeInvalid");
                        return;
                    }
                }


                String param2 = url.getQueryParameter("userId");
                long userId = 0;
                if(param2 != null && !param2.isEmpty()){
                    try {
                        // Parsed with Integer.parseInt, so a userId beyond the int range throws
                        // and is reported as an invalid code.
                        userId = Integer.parseInt(param2);
                    } catch (NumberFormatException e) {
                        showQrResultDialog("qrCodeInvalid");
                        return;
                    }
                }

                // Example: with this screen on event 42, a code for event 43, or a code without an
                // eventId (0), shows the invalid dialog.
                if(eventId != this.eventId){
                    showQrResultDialog("qrCodeInvalid");
                }else {
                    submitQrCode(eventId, userId);
                }


            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs the status response, because the duration and passing score sent to the task come from
     * its QR info, the same values the success dialog later shows.
     */
    private void submitQrCode(int eventid, long userId)
    {
        if (this.attendanceInfo == null)
        {
            AppUtils.showGenericError(this);
            return;
        }
        new EventTasks.MarkAttendanceTask(qrCodeCallback, userId, eventid,
                this.attendanceInfo.getQrCode().getQrCodeInfo().getDuration(),
                this.attendanceInfo.getQrCode().getQrCodeInfo().getPassingScore()).execute();
    }

    /**
     * Only onTaskFinished acts; the response is cast to String, and a JSON "error" field equal to
     * "Success" (any case) means the attendance was marked.
     */
    private EventTasks.TaskListener qrCodeCallback = new EventTasks.TaskListener()
    {
        @Override
        public void onTaskProgress(final AsyncTask task, final Object response)
        {
        }

        @Override
        public void onTaskStarted(AsyncTask task)
        {
        }

        @Override
        public void onTaskFinished(AsyncTask task, Object response)
        {
            handleResponse(task, (String) response);
        }
        public void handleResponse(AsyncTask task, String response)
        {
            try
            {
                JSONObject jsonobject = new JSONObject(response);

                // getString throws when "error" is missing, so a reply without that field is
                // reported as an error through the catch below.
                if (jsonobject.getString("error").equalsIgnoreCase("Success"))
                {
                    showQrMessage(Activity_EventCard.this,"qrCodeSuccess");
                }
                else
                {
                    showQrMessage(Activity_EventCard.this,"qrCodeError");
                }
            }
            catch (JSONException e)
            {
                AppUtils.logException(e);
                showQrMessage(Activity_EventCard.this,"qrCodeError");
            }
        }
    };

    /**
     * Forwards to the instance method, so the listener can show the dialog through an explicit
     * activity reference.
     */
    static void showQrMessage(Activity_EventCard activity, String scanStatus) {
        activity.showQrResultDialog(scanStatus);
    }


    private void showQrResultDialog(String scanStatus) {
        // A status outside the three cases leaves the message and button label empty.
        String message = "";
        String btnLabel = "";
        switch (scanStatus)
        {
            case "qrCodeSuccess":
                QrCodeInfo qrInfo = this.attendanceInfo.getQrCode().getQrCodeInfo();
                // Duration is split with /60 and %60; for example, 135 gives 2 hours and 15
                // minutes, and %% prints a literal percent sign.
                message = String.format(AppUtils.translate("Marked as attended for %d hours and %d minutes and got the passing score: %d%%"), qrInfo.getDuration()/60, qrInfo.getDuration() % 60, qrInfo.getPassingScore());
                btnLabel = AppUtils.translate("Next");
                break;
            case "qrCodeError":
                message = AppUtils.translate("User hasn't been marked as attended. Maybe team member has already attended?");
                btnLabel = AppUtils.translate("OK");
                break;
            case "qrCodeInvalid":
                message = AppUtils.translate("Invalid QR Code");
                btnLabel = AppUtils.translate("Next");
                break;
        }

        // The scan status is used both as target id and as fragment tag, so onAlertClick receives
        // the status that produced the dialog.
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setTargetId(scanStatus)
                .setMessage(message)
                .setOkText(btnLabel)
                .build();

        alertDialogFragment.show(getSupportFragmentManager(), scanStatus);
    }

    /**
     * No extra action is taken for any button of the QR dialogs.
     */
    @Override
    public void onAlertClick(final String targetId, final boolean isCancelButton, final Serializable data)
    {

    }
}
