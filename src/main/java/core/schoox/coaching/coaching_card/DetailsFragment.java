/*
 * Fills the coaching card's details tab from the session loaded into the activity-scoped
 * CoachingCardViewModel: the time range, topic, form, location, description and the list of custom
 * fields. It renders only session values that are loaded and free of errors. It then tells its
 * DetailsListener to hide the card's loading indicator.
 */
package core.schoox.coaching.coaching_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import data.CoachingSession;
import data.FormListAdapter;

import miraro.pelviria.R;

/**
 * The card's details tab: the session's time, topic, form, location and description, and its
 * custom fields' answers. Binding a loaded session ends the card's loading.
 */
public class DetailsFragment extends Fragment {

    public interface DetailsListener {
        void hideLoading();

        void onImageClicked(String image);
    }

    private DetailsListener listener;

    public static DetailsFragment newInstance(long sessionId, DetailsListener listener) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        fragment.setArguments(args);
        // The listener is kept in a field, not in the arguments, so a fragment that the system
        // recreates has none; that is why it is checked for null before use.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_details, container, false);
        FormListAdapter adapter = new FormListAdapter();
        RecyclerView fields = view.findViewById(R.id.custom_fields_list);
        fields.setLayoutManager(new LinearLayoutManager(getContext()));
        fields.setAdapter(adapter);
        // Scoping the view model to the activity shares one instance, and so one session result,
        // with the card's other tabs.
        CoachingCardViewModel viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        viewModel.sessionLiveData.observe(getViewLifecycleOwner(), value -> {
            CoachingSession session = (CoachingSession) value;
            // Null, loading and error (-1000) values are skipped. The views keep their last shown
            // text, and the loading indicator stays until real data arrives.
            if (session == null || session.isLoading() || session.getStatusCode() == -1000) return;
            ((TextView) view.findViewById(R.id.details_time)).setText(DateUtils.formatDateTime(session.getStartText()) + " - " + DateUtils.formatDateTime(session.getEndText()));
            AppUtils.setTextOrHide(view.findViewById(R.id.details_topic), session.getTopicTitle());
            AppUtils.setTextOrHide(view.findViewById(R.id.details_form), session.getFormTitle());
            AppUtils.setTextOrHide(view.findViewById(R.id.details_location), session.getAddress());
            AppUtils.setTextOrHide(view.findViewById(R.id.details_description), session.getDescription());
            // When the session has no custom fields, the adapter keeps whatever items it already
            // had.
            if (session.getCustomFields() != null) adapter.setItems(session.getCustomFields());
            if (listener != null) listener.hideLoading();
        });
        return view;
    }
}
