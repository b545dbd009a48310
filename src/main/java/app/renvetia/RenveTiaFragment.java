/*
 * Displays a team summary card built from the TeamSummary inside a TeamCardState. The state
 * arrives through newInstance arguments, is restored in onCreate from saved state or from the
 * arguments, and is written back in onSaveInstanceState. onCreateView inflates the layout, and
 * bindViews fills the views: member count, total hours, completion and compliance rates with their
 * bars, a show-more box, and a button that opens Activity_GeneralDashboard. Any exception inside
 * bindViews is only logged, so a failure partway leaves the later views unfilled.
 */
package app.renvetia;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.pelviria.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import miraro.pelviria.R;

public class RenveTiaFragment extends Fragment {
    /**
     * Set in onCreate and read by bindViews; its summary is the source of every value shown.
     */
    private TeamCardState state;
    private LinearLayout dashboardButton;
    private TextView titleText;
    private ImageView icon;
    private ProgressBar animatedBar;
    private TextView teamMembersValue;
    private TextView teamMembersLabel;
    private TextView totalHoursValue;
    private TextView totalHoursLabel;
    private TextView completionValue;
    private TextView completionLabel;
    private ProgressBar completionBar;
    private RelativeLayout complianceContainer;
    private TextView complianceValue;
    private TextView complianceLabel;
    private ProgressBar complianceBar;

    private TextView showMoreText;
    private FrameLayout showMoreContainer;

    private void bindViews(View view) {
        try {

            Context context = getContext();

            titleText = (TextView) view.findViewById(R.id.dashboard_title);
            // A null summary throws at this line, and the catch at the end then skips every later
            // view.
            titleText.setText(state.summary.getTitle());

            icon = (ImageView) view.findViewById(R.id.dashboard_icon);

            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dashboard_team_icon));

            animatedBar = (ProgressBar) view.findViewById(R.id.dashboard_animated_progress);

            teamMembersValue = (TextView) view.findViewById(R.id.team_members_value);
            teamMembersLabel = (TextView) view.findViewById(R.id.team_members_label);

            teamMembersValue.setText(AppUtils.formatNumber(state.summary.getTeamMembers()));
            teamMembersValue.setTypeface(AppUtils.typeface, Typeface.BOLD);

            teamMembersLabel.setTypeface(AppUtils.typeface);

            teamMembersLabel.setText(AppUtils.translate("Team Members"));

            totalHoursValue = (TextView) view.findViewById(R.id.total_hours_value);
            totalHoursLabel = (TextView) view.findViewById(R.id.total_hours_label);

            totalHoursLabel.setText(state.summary.getTotalHoursLabel());
            totalHoursLabel.setTypeface(AppUtils.typeface);

            totalHoursValue.setText(state.summary.getTotalHours());
            totalHoursValue.setTypeface(AppUtils.typeface, Typeface.BOLD);

            completionValue = (TextView) view.findViewById(R.id.completion_rate_value);
            completionLabel = (TextView) view.findViewById(R.id.completion_rate_label);
            completionLabel.setText(AppUtils.translate("Average Completion Rate"));

            completionLabel.setTypeface(AppUtils.typeface);

            completionBar = (ProgressBar) view.findViewById(R.id.completion_rate_progress);


            // A rate such as "75%" loses its percent sign and parses to 75 for the bar. "-" is
            // shown as text with an empty bar, and null shows blank with an empty bar. A value
            // like "75.5%" makes parseInt throw, which ends bindViews early through the catch.
            if (state.summary.getCompletionRate() != null && !state.summary.getCompletionRate().equals("-")) {
                int progress = Integer.parseInt(state.summary.getCompletionRate().replace("%", ""));
                completionBar.setProgress(progress);
                completionValue.setText(state.summary.getCompletionRate());

            } else if (state.summary.getCompletionRate() != null && state.summary.getCompletionRate().equals("-")) {
                int progress = 0;

                completionValue.setText(state.summary.getCompletionRate());
                completionBar.setProgress(progress);
            } else {
                int progress = 0;
                completionValue.setText("");
                completionBar.setProgress(progress);
            }

            complianceContainer = (RelativeLayout) view.findViewById(R.id.compliance_container);
            // Visibility of the compliance row follows the academy setting, not the summary's
            // complianceRateEnabled field; the values below are filled either way.
            complianceContainer.setVisibility(Application_Pelviria.getInstance().getAcademy().isComplianceRateEnabled() ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
            complianceValue = (TextView) view.findViewById(R.id.compliance_rate_value);
            complianceLabel = (TextView) view.findViewById(R.id.compliance_rate_label);
            complianceLabel.setText(AppUtils.translate("Compliance rate"));
            complianceLabel.setTypeface(AppUtils.typeface);
            complianceBar = (ProgressBar) view.findViewById(R.id.compliance_rate_progress);

            // Same rules as the completion rate: "90%" gives 90, "-" gives 0 with the text shown,
            // and null gives blank.
            if (state.summary.getComplianceRate() != null && !state.summary.getComplianceRate().equals("-")) {
                int progress = Integer.parseInt(state.summary.getComplianceRate().replace("%", ""));
                complianceBar.setProgress(progress);
                complianceValue.setText(state.summary.getComplianceRate());

            } else if (state.summary.getComplianceRate() != null && state.summary.getComplianceRate().equals("-")) {
                int progress = 0;
                complianceBar.setProgress(progress);
                complianceValue.setText(state.summary.getComplianceRate());
            } else {
                int progress = 0;
                complianceBar.setProgress(progress);
                complianceValue.setText("");
            }


            showMoreText = (TextView) view.findViewById(R.id.show_more_text);
            showMoreText.setTypeface(AppUtils.typeface);
            showMoreContainer = (FrameLayout) view.findViewById(R.id.show_more_container);


            // getHasComplianceRate is true when the summary has a non-empty show-more URL. So this
            // flag controls the show-more box, not the compliance row.
            if (state.summary.getHasComplianceRate()) {
                showMoreContainer.setVisibility(FrameLayout.VISIBLE);
                showMoreText.setText(state.summary.getShowMoreTitle());
            } else {
                showMoreContainer.setVisibility(FrameLayout.GONE);
            }

            // Theme mode 6 picks the themed colour and background; every other mode uses the
            // default pair.
            if (AppUtils.getThemeMode(Application_Pelviria.getInstance()) == 6) {
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_themed));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.show_more_background_themed));
            } else {
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_default));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.show_more_background));
            }

            dashboardButton = (LinearLayout) view.findViewById(R.id.dashboard_button);
            dashboardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts the general dashboard without extras; the event and user ids held in
                    // state are not passed.
                    Intent intent = new Intent(getActivity(), Activity_GeneralDashboard.class);
                    startActivity(intent);
                }

            });

            // Animates the decorative bar's progress from 0 to 50 over one second at constant
            // speed, each time the views are bound.
            ObjectAnimator rotation = ObjectAnimator.ofInt(animatedBar, "progress", 0, 50);
            rotation.setDuration(1000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Stores the state under "state", the same key that onSaveInstanceState writes and
     * restoreState reads.
     */
    public static RenveTiaFragment newInstance(TeamCardState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        RenveTiaFragment f = new RenveTiaFragment();
        f.setArguments(args);

        return f;
    }

    private void restoreState(Bundle savedInstanceState) {
        state = (TeamCardState) savedInstanceState.getSerializable("state");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so after recreation the last saved state is used.
        // With neither bundle present, restoreState would be called on null, so the fragment has
        // to be created through newInstance.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();

        restoreState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the inflater does not apply the root element's layout
        // params.
        View view = inflater.inflate(R.layout.fragment_team_dashboard, null);

        bindViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that restoreState reads on recreation.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Immutable set of event id, user id and summary. Only summary is read in this fragment.
     */
    public static class TeamCardState implements Serializable {

        final long eventId;
        final long userId;
        final TeamSummary summary;

        public TeamCardState(long eventId, long userId, TeamSummary summary) {

            this.eventId = eventId;
            this.userId = userId;
            this.summary = summary;
        }

    }

}
