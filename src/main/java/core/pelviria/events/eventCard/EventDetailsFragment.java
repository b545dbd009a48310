/*
 * Fills the event card's details tab from the eventStatus LiveData of an EventCardViewModel shared
 * at activity level. The card loads the data; this fragment only observes it. While the data is
 * loading, only the progress bar is shown. Once loaded, each text row is shown or hidden by
 * whether it has text, and the custom fields and instructors get fresh adapters. Null data or a
 * status code of -1000 only shows an error message.
 */
package core.pelviria.events.eventCard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventButtons;
import app.event.EventDetails;
import app.event.EventInfoAdapter;
import app.event.TextListAdapter;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;

import miraro.pelviria.R;

/**
 * Details tab: the user's RSVP state, description, seats, venue, custom fields and instructors,
 * from eventStatus in the activity-scoped view model (the card loads it when the tab shows).
 */
public class EventDetailsFragment extends CategoryFragment {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the event card
     * writes to.
     */
    private EventCardViewModel viewModel;

    private View content;
    private ProgressBar progressBar;
    private TextView statusText, descriptionText, seatsText, venueText, instructorsTitle;
    private RecyclerView fieldsList, instructorsList;

    public static EventDetailsFragment newInstance(long eventId, int eventType) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to requireActivity(), not to this fragment, so the card and this tab share one
        // view model.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        content = view.findViewById(R.id.details_content);
        progressBar = view.findViewById(R.id.details_progress);
        statusText = view.findViewById(R.id.details_status);
        descriptionText = view.findViewById(R.id.details_description);
        seatsText = view.findViewById(R.id.details_seats);
        venueText = view.findViewById(R.id.details_venue);
        instructorsTitle = view.findViewById(R.id.details_instructors_title);
        fieldsList = view.findViewById(R.id.details_fields);
        instructorsList = view.findViewById(R.id.details_instructors);
        fieldsList.setLayoutManager(new LinearLayoutManager(getContext()));
        instructorsList.setLayoutManager(new LinearLayoutManager(getContext()));
        instructorsTitle.setText(AppUtils.translate("Instructors"));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle, so updates stop when the view is destroyed and start again
        // with a new observer when it is rebuilt.
        viewModel.eventStatus.observe(getViewLifecycleOwner(), this::onDetailsLoaded);
    }

    /** Details that could not be read (null) or fetched (status -1000) show an error. */
    private void onDetailsLoaded(EventDetails details) {
        // On error the views keep what they last showed; only the message is added.
        if (details == null || details.getStatusCode() == -1000) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }
        // A loading state shows the spinner and changes nothing else. The content is filled only
        // once loading ends.
        progressBar.setVisibility(details.isLoading() ? View.VISIBLE : View.GONE);
        if (!details.isLoading()) {
            showDetails(details);
        }
    }

    private void showDetails(EventDetails details) {
        content.setVisibility(View.VISIBLE);
        EventButtons buttons = details.getButtons();
        // No buttons gives no status and the row hides; otherwise the label's text wins when there
        // is a label, else the buttons' own text.
        String status = buttons == null ? null : buttons.getLabel() != null ? buttons.getLabel().getText() : buttons.getText();
        setTextOrHide(statusText, status);
        setTextOrHide(descriptionText, details.getDescription());
        // With seat display on and 5 seats, the translated format gives a line such as "5 seats
        // available"; with it off, null hides the row.
        setTextOrHide(seatsText, details.isShowAvailableSeats() ? String.format(AppUtils.translate("%d seats available"), details.getSeatsAvailable()) : null);
        setTextOrHide(venueText, details.getVenueTitle());
        // A new adapter on every load replaces the old rows rather than merging them.
        fieldsList.setAdapter(new EventInfoAdapter(details.getCustomFields()));
        // The title hides with an empty instructor list, so an empty section shows no heading.
        instructorsTitle.setVisibility(details.getInstructors().isEmpty() ? View.GONE : View.VISIBLE);
        instructorsList.setAdapter(new TextListAdapter(details.getInstructors()));
    }

    /**
     * The view hides when AppUtils.nullIfEmpty gives null for the text; the text is set either
     * way.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setVisibility(AppUtils.nullIfEmpty(text) == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
