/*
 * Fills the previous-session tab's single text view from previousSessionResult of the
 * activity-scoped CoachingCardViewModel, rewriting it on each usable update.
 */
package core.schoox.coaching.coaching_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import data.CoachingSession;

import miraro.pelviria.R;

/**
 * The card's previous-session tab: the date, topic and description of the learner's last session.
 */
public class PreviousSessionFragment extends Fragment {

    public static PreviousSessionFragment newInstance(long sessionId) {
        PreviousSessionFragment fragment = new PreviousSessionFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_text, container, false);
        TextView text = view.findViewById(R.id.tab_text);
        new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class).previousSessionResult.observe(getViewLifecycleOwner(), value -> {
            CoachingSession session = (CoachingSession) value;
            // Null, loading and status -1000 updates leave the text unchanged.
            if (session == null || session.isLoading() || session.getStatusCode() == -1000) return;
            // Three lines: the formatted start time, then the topic title or the translated
            // "Without Topic" when nullIfEmpty drops the title, then the description.
            text.setText(DateUtils.formatDateTime(session.getStartText()) + "\n"
                    + (AppUtils.nullIfEmpty(session.getTopicTitle()) == null ? AppUtils.translate("Without Topic") : session.getTopicTitle()) + "\n"
                    + session.getDescription());
        });
        return view;
    }
}
