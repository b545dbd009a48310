/*
 * Receives a day's events and a title through newInstance, stores them in the fragment arguments,
 * and reads them back in onCreateView. Keeping them in the arguments lets the system recreate the
 * fragment with the same data. The events are shown in a vertical RecyclerView through
 * EventAdapter.
 */
package calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

/**
 * A day's events under its title, as a dialog, or inline (the host shows the title) inside the
 * calendar page.
 */
public class EventsDialogFragment extends DialogFragment {

    public static EventsDialogFragment newInstance(List<EventItem> events, String title, boolean inline) {
        Bundle args = new Bundle();
        // Copying into an ArrayList gives putSerializable a Serializable list whatever List type
        // the caller passed, and EventItem is Serializable too.
        args.putSerializable("events", new ArrayList<>(events));
        args.putString("title", title);
        args.putBoolean("inline", inline);
        EventsDialogFragment fragment = new EventsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_events_dialog, container, false);
        TextView title = view.findViewById(R.id.events_dialog_title);
        title.setText(getArguments().getString("title"));
        // GONE rather than INVISIBLE, so the list moves up into the title's space when inline.
        title.setVisibility(getArguments().getBoolean("inline") ? View.GONE : View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.events_dialog_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new EventAdapter(getContext(), (List<EventItem>) getArguments().getSerializable("events"), null));
        return view;
    }
}
