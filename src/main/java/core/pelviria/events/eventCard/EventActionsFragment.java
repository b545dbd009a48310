/*
 * Shows a panel of actions for one event, keyed by an event id and type that survive recreation
 * through the arguments bundle and saved state. It shares EventCardViewModel with its host
 * activity. eventInfo decides which action rows are shown and reveals the scrolling panel once
 * loading ends, while eventStatus supplies the EventDetails kept for the waiting-list screen. The
 * click handlers start Activity_Assignments or Activity_WaitingList with extras built from the id
 * and type. The QR entry goes through a permission check before it launches the scanner.
 */
package core.pelviria.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import app.event.EventDetails;
import app.event.EventInfo;

import core.pelviria.assignments.Activity_Assignments;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import miraro.pelviria.R;

public class EventActionsFragment extends CategoryFragment {

    /**
     * Read in onCreateView from saved state first, else from the arguments; it stays 0 if neither
     * holds it.
     */
    private long eventId;
    /**
     * Only the value 1 switches the launched screens to their virtual variants; any other value
     * uses the event variants.
     */
    private int eventType;

    private EventCardViewModel viewModel;
    /**
     * Holds the latest non-loading EventDetails from eventStatus; it is null until the first one
     * arrives, and while null a waiting-list tap does nothing.
     */
    private EventDetails eventState;

    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment is created; a grant from the system dialog starts the QR scan, and a denial does
     * nothing.
     */
    private androidx.activity.result.ActivityResultLauncher permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), permission -> onPermissionResult(permission));

    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    private RelativeLayout registerLayout, unregisterLayout, notifyLayout, inviteLayout, waitingListLayout, attendedLayout;
    private TextView registerText, unregisterText, notifyText, inviteText, waitingListView, markAttendedView;

    /**
     * Puts the id and type in the arguments bundle so the system can rebuild the fragment with
     * them after recreation.
     */
    public static EventActionsFragment newInstance(long eventId, int eventType) {
        EventActionsFragment fragment = new EventActionsFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Scoped to the activity, so this fragment reads the same LiveData instances as any other
        // fragment that asks the same activity for EventCardViewModel.
        viewModel = new ViewModelProvider(requireActivity())
                .get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View top = inflater.inflate(R.layout.fragmentEventActions, null);

        // Saved state wins over arguments; onSaveInstanceState writes the same keys, so the values
        // survive a configuration change.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
            eventType = savedInstanceState.getInt("eventType");
        } else if (getArguments() != null) {
            eventId = getArguments().getLong("eventId");
            eventType = getArguments().getInt("eventType");
        }

        // Views must be bound before texts and listeners touch them.
        bindViews(top);
        setTexts();
        setClickListeners();
        return top;
    }

    private void bindViews(View top) {
        scrollView = top.findViewById(R.id.scrollView);
        // The action panel stays hidden until applyVisibility receives non-loading EventInfo, so
        // no row appears before its permission flag is known.
        scrollView.setVisibility(View.GONE);
        progressBar = top.findViewById(R.id.progressBar);

        registerLayout = top.findViewById(R.id.registerLayout);
        unregisterLayout = top.findViewById(R.id.unregisterLayout);
        notifyLayout = top.findViewById(R.id.notifyLayout);
        inviteLayout = top.findViewById(R.id.inviteLayout);
        waitingListLayout = top.findViewById(R.id.waitingListLayout);
        attendedLayout = top.findViewById(R.id.attendedLayout);

        registerText = top.findViewById(R.id.registerText);
        unregisterText = top.findViewById(R.id.unregisterText);
        notifyText = top.findViewById(R.id.notifyText);
        inviteText = top.findViewById(R.id.inviteText);
        waitingListView = top.findViewById(R.id.waitingListText);
        markAttendedView = top.findViewById(R.id.markAttendedText);
    }

    private void setTexts() {
        registerText.setText(AppUtils.translate("Register Users"));
        unregisterText.setText(AppUtils.translate("Unregister Users"));
        notifyText.setText(AppUtils.translate("Notify Users"));
        inviteText.setText(AppUtils.translate("Invite Users"));
        waitingListView.setText(AppUtils.translate("Waiting List"));
        markAttendedView.setText(AppUtils.translate("Mark Users as Attended via QR"));
    }

    private void setClickListeners() {
        registerLayout.setOnClickListener(v -> openAssignments(v));

        unregisterLayout.setOnClickListener(v -> openUnassign(v));

        notifyLayout.setOnClickListener(v -> openNotify(v));

        inviteLayout.setOnClickListener(v -> openInvite(v));

        waitingListLayout.setOnClickListener(v -> openWaitingList(v));

        // Tapping the QR text starts the permission check and then the scan.
        markAttendedView.setOnClickListener(v -> onQrClicked(v));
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

        // Both observers use the view lifecycle owner, so they stop when the view is destroyed and
        // register again with a fresh view; both write progressBar, so the most recent emission
        // decides its visibility.
        viewModel.eventInfo.observe(getViewLifecycleOwner(), this::applyActionState);
        viewModel.eventStatus.observe(getViewLifecycleOwner(), this::applyUserState);
    }


    private void openAssignments(View v) {
        Intent intent = new Intent(getActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putLong("eventId", eventId);
        b.putBoolean("event_course_connected", true);
        // For example, eventType 1 sends type virtual_assign and eventType 0 sends event_assign;
        // the action extra is passed as written.
        b.putString("type", eventType == 1 ? "virtual_assign" : "event_assign");
        b.putString("action", "assing");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openUnassign(View v) {
        Intent intent = new Intent(getActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putLong("eventId", eventId);
        b.putBoolean("event_course_connected", true);
        b.putString("type", eventType == 1 ? "virtual_unassign" : "event_unassign");
        b.putString("action", "unassign");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openNotify(View v) {
        Intent intent = new Intent(getActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putLong("eventId", eventId);
        b.putString("type", eventType == 1 ? "virtual_notify" : "event_notify");
        b.putString("action", "notify");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openInvite(View v) {
        Intent intent = new Intent(getActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putLong("eventId", eventId);
        // Invite sends the bare type virtual or event and, like notify, omits the
        // event_course_connected flag that register and unregister set.
        b.putString("type", eventType == 1 ? "virtual" : "event");
        b.putString("action", "invite");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openWaitingList(View v) {
        // Without details there is no connected-course data to send, so the tap is ignored.
        if (eventState == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), Activity_WaitingList.class);
        Bundle b = new Bundle();
        b.putLong("event_id", eventId);
        b.putInt("event_type", eventType);
        // Sends the connected course id when the RSVP buttons report a connected course, otherwise
        // -1.
        b.putLong("course_connected", eventState.getButtons().getRsvpButtons().isConnectedCourse() ? eventState.getButtons().getRsvpButtons().getConnectedCourseId() : -1);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void onQrClicked(View v) {
        // A true result means the scan can start now; otherwise only a grant delivered to
        // onPermissionResult starts it.
        if (PermissionUtils.checkPermission((PelviriaActivity) getActivity(), permissionLauncher, 2)) {
            // Permission already granted
            startQrScan();
        }
    }

    /**
     * Receives the result from permissionLauncher; only true starts the scan.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            startQrScan();
        }
    }

    private void startQrScan() {
        // Restricts the ZXing scanner to QR codes, turns off the beep, uses Activity_Scanner as
        // the capture screen, allows rotation and picks camera 0; the scan result goes to the host
        // activity because the integrator is built from getActivity().
        IntentIntegrator qrScanIntegrator = new IntentIntegrator(getActivity());
        qrScanIntegrator.setDesiredBarcodeFormats("QR_CODE");
        qrScanIntegrator.setBeepEnabled(false);
        qrScanIntegrator.setCaptureActivity(Activity_Scanner.class);
        qrScanIntegrator.setOrientationLocked(false);
        qrScanIntegrator.setCameraId(0);
        qrScanIntegrator.initiateScan();
    }

    private void applyActionState(EventInfo info) {
        // Null is treated as a failed load: an error is shown and the rows keep their current
        // visibility.
        if (info == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }

        progressBar.setVisibility(info.isLoading() ? View.VISIBLE : View.GONE);

        if (!info.isLoading()) {
            applyVisibility(info);
        }
    }

    private void applyUserState(EventDetails details) {
        if (details == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }

        progressBar.setVisibility(details.isLoading() ? View.VISIBLE : View.GONE);

        if (!details.isLoading()) {
            setEventState(details);
        }
    }

    /**
     * Reached only with non-loading info, so it shows the panel and maps each permission flag to
     * VISIBLE or GONE; for example, getCanNotifyUsers false hides notifyLayout.
     */
    private void applyVisibility(EventInfo actions) {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(actions.isLoading() ? View.VISIBLE : View.GONE);

        if (!actions.isLoading()) {
            registerLayout.setVisibility(actions.getCanRegisterUsers() ? View.VISIBLE : View.GONE);
            unregisterLayout.setVisibility(actions.getCanUnregisterUsers() ? View.VISIBLE : View.GONE);
            notifyLayout.setVisibility(actions.getCanNotifyUsers() ? View.VISIBLE : View.GONE);
            inviteLayout.setVisibility(actions.getCanInviteUsers() ? View.VISIBLE : View.GONE);
            waitingListLayout.setVisibility(actions.getCanSeeWaitingList() ? View.VISIBLE : View.GONE);
            attendedLayout.setVisibility(actions.getCanMarkUsersAsAttended() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only stores the details; no view changes here.
     */
    private void setEventState(EventDetails state) {
        eventState = state;
    }
}
