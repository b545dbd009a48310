/*
 * Shows when the coach and the learner signed the session off, read from signoffResult of the
 * activity-scoped CoachingCardViewModel. newInstance stores the session, coach, learner, session
 * type and rule type in the arguments. Each usable update rewrites one text view with two lines,
 * one for each party, built by signedText.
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
 * The card's sign-off tab: when the coach and the learner signed the session off, or that they
 * have not yet.
 */
public class SignoffFragment extends Fragment {

    public interface SignoffListener {
        void setSignoffDismissed(boolean signoffDismissed);
    }

    private SignoffListener listener;

    public static SignoffFragment newInstance(long sessionId, long coachId, long learnerId, int sessionType, int ruleType, SignoffListener listener) {
        SignoffFragment fragment = new SignoffFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putLong("coachId", coachId);
        args.putLong("learnerId", learnerId);
        args.putInt("sessionType", sessionType);
        args.putInt("ruleType", ruleType);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coaching_text, container, false);
        TextView text = view.findViewById(R.id.tab_text);
        new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class).signoffResult.observe(getViewLifecycleOwner(), value -> {
            CoachingSession session = (CoachingSession) value;
            // Null, loading and status -1000 updates leave the text as it was.
            if (session == null || session.isLoading() || session.getStatusCode() == -1000) return;
            // For example, a coach timestamp and an empty learner one give "Coach: " with the
            // formatted time, then "Learner: Not signed yet", with the labels translated.
            text.setText(AppUtils.translate("Coach") + ": " + signedText(session.getCoachSignOffAt()) + "\n"
                    + AppUtils.translate("Learner") + ": " + signedText(session.getCoacheeSignOffAt()));
        });
        return view;
    }

    /**
     * A sign-off time that nullIfEmpty maps to null reads as not signed; any other value is
     * formatted as a date and time.
     */
    private static String signedText(String signedAt) {
        return AppUtils.nullIfEmpty(signedAt) == null ? AppUtils.translate("Not signed yet") : DateUtils.formatDateTime(signedAt);
    }
}
