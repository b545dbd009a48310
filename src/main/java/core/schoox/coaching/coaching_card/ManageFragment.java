/*
 * Shows the manage tab's edit and delete buttons for the session held by the activity-scoped
 * CoachingCardViewModel, and passes taps to a ManageListener taken from newInstance or, when that
 * field is empty, from the host context in onAttach. Each usable session update resets both
 * buttons' visibility and rebinds their click handlers, so a tap always acts on the latest
 * session.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.AppUtils;

import data.CoachingSession;

import miraro.pelviria.R;

/**
 * The card's manage tab: edit the session, where it offers edit actions, and delete it, where it
 * offers delete actions (one session, or a recurring one's scopes).
 */
public class ManageFragment extends Fragment {

    public interface ManageListener {
        void onEditSessionRequested(String deleteScope);

        void onDialogAction(String type);
    }

    /**
     * Set by newInstance; a fragment the system recreates does not get this value back, so
     * onAttach falls back to the host.
     */
    private ManageListener listener;

    public static ManageFragment newInstance(long sessionId, ManageListener listener) {
        ManageFragment fragment = new ManageFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof ManageListener) listener = (ManageListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_manage, container, false);
        Button edit = view.findViewById(R.id.edit_session_button);
        edit.setText(AppUtils.translate("Edit Session"));
        Button delete = view.findViewById(R.id.delete_session_button);
        delete.setText(AppUtils.translate("Delete Session"));
        // Scoped to the activity, so every tab of the card observes the same session.
        new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class).sessionLiveData.observe(getViewLifecycleOwner(), value -> {
            CoachingSession session = (CoachingSession) value;
            // A null or loading session, or status code -1000, changes nothing, and the buttons
            // keep their last state.
            if (session == null || session.isLoading() || session.getStatusCode() == -1000) return;
            edit.setVisibility(session.hasEditActions() ? View.VISIBLE : View.GONE);
            // An empty scope is passed; editing from this tab names no recurrence scope.
            edit.setOnClickListener(v -> listener.onEditSessionRequested(""));
            delete.setVisibility(session.hasSessionDetails() ? View.VISIBLE : View.GONE);
            // A non-empty delete URL asks for the plain delete dialog; without one the
            // recurring-delete dialog is asked for instead.
            String dialog = AppUtils.nullIfEmpty(session.getDeleteUrl()) != null ? "simple_delete" : "recurring_delete";
            delete.setOnClickListener(v -> listener.onDialogAction(dialog));
        });
        return view;
    }
}
