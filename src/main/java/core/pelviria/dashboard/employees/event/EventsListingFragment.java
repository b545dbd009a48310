/*
 * Loads the events of one academy and type from the employee dashboard's getEvents action and
 * hands them to an EventsDashboardAdapter. The adapter is set up empty when the view is created
 * and is refilled with the parsed list once the request succeeds. The progress bar is shown when
 * the request starts and hidden when it finishes. type, academyId and selectionMode live in the
 * arguments, while the listener lives in a field set by newInstance.
 */
package core.pelviria.dashboard.employees.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.EventItem;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * The events of the events dashboard. In selection mode (two panes) a tapped event is highlighted
 * and reported to the listener; otherwise it opens the event's members screen.
 */
public class EventsListingFragment extends Fragment {

    public interface OnEventSelectedListener {
        void onEventSelected(EventItem event);
    }

    private OnEventSelectedListener listener;
    private EventsDashboardAdapter adapter;
    private ProgressBar progressBar;

    public static EventsListingFragment newInstance(String type, int academyId, boolean selectionMode, OnEventSelectedListener listener) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("academyId", academyId);
        args.putBoolean("selectionMode", selectionMode);
        EventsListingFragment fragment = new EventsListingFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_listing, container, false);
        progressBar = view.findViewById(R.id.listing_progress);
        RecyclerView list = view.findViewById(R.id.listing_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EventsDashboardAdapter();
        // The empty list lets the RecyclerView get its adapter at once; the same setData call is
        // repeated later with the loaded events.
        adapter.setData(getContext(), new ArrayList(), listener, getArguments().getBoolean("selectionMode"));
        list.setAdapter(adapter);
        // This runs on every onCreateView, so each time the view is recreated the events are
        // fetched again.
        loadEvents();
        return view;
    }

    private void loadEvents() {
        // academyId and type come from the arguments: academyId 7 with type t gives
        // "...&academyId=7&type=t".
        String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getEvents&page=dashboard&academyId="
                + getArguments().getInt("academyId") + "&type=" + getArguments().getString("type");
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<EventItem> events = new ArrayList<>();
                JSONArray jEvents = response.optJSONArray("events");
                // A missing or non-array "events" leaves the list empty, so the adapter shows no
                // rows instead of failing.
                for (int i = 0; jEvents != null && i < jEvents.length(); i++) {
                    events.add(EventItem.fromJson(jEvents.optJSONObject(i)));
                }
                // The adapter's data is replaced wholesale; earlier rows are not kept.
                adapter.setData(getContext(), events, listener, getArguments().getBoolean("selectionMode"));
            }

            @Override
            public void onError(String response) {
                // On error the adapter keeps its current list, which starts empty, and only a
                // message is shown.
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onFinish() {
                // This hides the bar that onStart showed.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }
}
