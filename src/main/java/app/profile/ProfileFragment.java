/*
 * Shows a user's profile scores by observing three LiveData streams of an activity-scoped
 * ProfileViewModel: profile, certifications and contacts. onCreateView restores the ids, reads the
 * academy's hide-scores setting, looks up the views and sets translated labels. onViewCreated then
 * attaches observers, which needs the views to exist already. Each profile emission passes through
 * onDataLoaded, and only a finished load with status 200 reaches bindProfile, which stores
 * profileData and toggles every section. Knowledge rows report taps back through onStatSelected,
 * which reads that stored profileData.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import certifications.CertificationPage;
import certifications.CertificationsFragment;

import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_KnowledgeChart;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * Profile scores screen. It shows score, rankings, game badges, knowledge, certifications and
 * contacts sections from ProfileViewModel, and opens the knowledge chart when a stat row is tapped.
 */
public class ProfileFragment extends CategoryFragment implements ProfileStatsAdapter.StatClickListener {
    private boolean isOwnProfile;
    /**
     * Copied from the current academy in onCreateView before findViews, which uses it to hide the
     * content layout. bindProfile also skips the game section when it is set.
     */
    private boolean hideScores;
    /**
     * userId and academyId come from the newInstance arguments or from saved state. They are
     * passed on to the leaderboard, system badges and certifications screens.
     */
    private long userId;
    private long academyId;
    private RelativeLayout contentLayout;
    private Button leaderboardButton;
    private Button moreButton;
    private View rootView;
    private ProfileViewModel profileViewModel;
    /**
     * Null until the first successful bindProfile; onStatSelected reads it.
     */
    private ProfileData profileData;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private TextView rankingTitle;
    private TextView totalScoreLabel;
    private TextView scoreValue;
    private LinearLayout scoreLayout;
    private TextView badgesLabel;
    private TextView socialBadgesLabel;
    private ImageView badgeImage;
    private RecyclerView rankingList;
    private RecyclerView gameBadgesList;
    private RecyclerView knowledgeList;
    private RecyclerView contactsList;
    private TextView gameBadgesLabel;
    private TextView latestGameLabel;
    private TextView gameLevelText;
    private TextView knowledgeProfileLabel;
    private TextView noDataText;
    private RelativeLayout noDataLayout;
    private LinearLayout gameLayout;
    private TextView noBadgeText;
    private RelativeLayout noBadgesLayout;

    /**
     * Arguments use the keys userId, me and acadId, the same keys onSaveInstanceState writes, so
     * onCreateView reads either source the same way.
     */
    public static ProfileFragment newInstance(long acadId, long userId, boolean me) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putBoolean("me", me);
        args.putLong("acadId", acadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_profile_scores_v3, container, false);
        // Saved state takes precedence over arguments, so the values survive recreation. If
        // neither is present, the ids stay 0 and me stays false.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            academyId = savedInstanceState.getLong("acadId");
            isOwnProfile = savedInstanceState.getBoolean("me");
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            userId = args.getLong("userId");
            academyId = args.getLong("acadId");
            isOwnProfile = args.getBoolean("me");
        }
        // Must run before findViews, which reads hideScores to show or hide the content layout.
        hideScores = Application_Pelviria.getInstance().getAcademy().shouldHideScores();
        findViews();
        // setLabels needs the views that findViews has just assigned.
        setLabels();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putLong("acadId", academyId);
        outState.putBoolean("me", isOwnProfile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares one ViewModel instance and its already
        // loaded values with anything else that gets ProfileViewModel from that activity. The
        // observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are attached again on the next onViewCreated.
        profileViewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
        profileViewModel.profile.observe(getViewLifecycleOwner(),
                data -> onDataLoaded(data));
        profileViewModel.certifications.observe(getViewLifecycleOwner(), this::showCertifications);
        profileViewModel.contacts.observe(getViewLifecycleOwner(), this::showContacts);
        setClickListeners();
    }

    private void setClickListeners() {
        leaderboardButton.setOnClickListener(this::openLeaderboard);
        moreButton.setOnClickListener(this::openSystemBadges);
    }

    private void findViews() {
        scrollView = rootView.findViewById(R.id.sv_profile);
        // The whole scroll view stays hidden until bindProfile finishes, so partly bound sections
        // are not seen.
        scrollView.setVisibility(View.GONE);

        noBadgesLayout = rootView.findViewById(R.id.noBadge);
        noDataLayout = rootView.findViewById(R.id.noActivity);
        scoreLayout = rootView.findViewById(R.id.reputationLayout);
        gameLayout = rootView.findViewById(R.id.gameBadgesLayout);

        contentLayout = rootView.findViewById(R.id.rl_content);
        // When scores are hidden, the content layout stays gone for the life of this view;
        // bindProfile never changes it back.
        contentLayout.setVisibility(hideScores ? View.GONE : View.VISIBLE);

        progressBar = rootView.findViewById(R.id.progress_bar);

        badgeImage = rootView.findViewById(R.id.iv_badge);

        rankingTitle = rootView.findViewById(R.id.tv_ranking_title);
        scoreValue = rootView.findViewById(R.id.tv_score);
        totalScoreLabel = rootView.findViewById(R.id.tv_total_academy_score);
        badgesLabel = rootView.findViewById(R.id.tv_badges);
        socialBadgesLabel = rootView.findViewById(R.id.tv_social_badges);
        gameBadgesLabel = rootView.findViewById(R.id.tv_game_badges);
        latestGameLabel = rootView.findViewById(R.id.tv_latest_level);
        gameLevelText = rootView.findViewById(R.id.tv_game_level);
        knowledgeProfileLabel = rootView.findViewById(R.id.tv_knowledge_profile);
        noBadgeText = rootView.findViewById(R.id.tv_no_badge);
        noDataText = rootView.findViewById(R.id.tv_no_data);

        leaderboardButton = rootView.findViewById(R.id.btn_leaderboard);
        moreButton = rootView.findViewById(R.id.btn_more);

        rankingList = rootView.findViewById(R.id.rv_ranking);
        gameBadgesList = rootView.findViewById(R.id.rv_badges);
        knowledgeList = rootView.findViewById(R.id.rv_activity);
        contactsList = rootView.findViewById(R.id.rv_contacts);
        // Contacts get only a layout manager here; showContacts sets the adapter when data
        // arrives.
        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void openLeaderboard(View v) {
        Activity_LeaderboardDashboard.LeaderboardState state = new Activity_LeaderboardDashboard.LeaderboardState();
        state.academyId = academyId;
        state.userId = userId;
        // The leaderboard is always opened in the learner role.
        state.role = "learner";
        Intent i = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
        i.putExtra("state", state);
        startActivity(i);
    }

    private void setLabels() {
        rankingTitle.setText(AppUtils.translate("Ranking"));
        totalScoreLabel.setText(AppUtils.translate("Total Academy Score"));
        badgesLabel.setText(AppUtils.translate("Badges"));
        socialBadgesLabel.setText(AppUtils.translate("Social Badges"));
        knowledgeProfileLabel.setText(AppUtils.translate("Knowledge Profile"));
        noBadgeText.setText(AppUtils.translate("No Badge awarded yet"));
        leaderboardButton.setText(AppUtils.translate("View Leaderboard"));
        moreButton.setText(AppUtils.translate("View More"));
    }

    private void openSystemBadges(View v) {
        Intent i1 = new Intent(getActivity(), Activity_SystemBadges.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        // games=true is passed to the system badges screen along with the user id.
        bundle.putBoolean("games", true);
        i1.putExtras(bundle);
        startActivity(i1);
    }

    private void onDataLoaded(ProfileData data) {
        // A null emission counts as a failure and shows the generic error without touching the
        // progress bar.
        if (data == null) {
            AppUtils.showGenericError(getActivity());
        } else {
            // While loading, only the progress bar changes; the rest of the screen keeps its
            // previous state until a finished result arrives.
            progressBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
            if (!data.isLoading()) {
                // A finished load with any other status, such as 404 or 500, shows the generic
                // error. The scroll view is left as it was, so it stays hidden if no earlier bind
                // succeeded.
                if (data.getStatusCode() == 200) {
                    bindProfile(data);
                } else {
                    AppUtils.showGenericError(getActivity());
                }
            }
        }
    }

    private void bindProfile(ProfileData data) {
        // Stored so onStatSelected can later look up knowledge sections by key.
        profileData = data;
        AppUtils.logDebug(profileData.toString());
        if (profileData.hasScore()) {
            scoreValue.setText(profileData.getScoreText());
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }
        // hasRanking alone is not enough: an empty rankings list also hides the list, because
        // RankingAdapter would have nothing to show.
        if (profileData.hasRanking() && profileData.getRankings().size() != 0) {
            RankingAdapter adapter = new RankingAdapter(profileData.getRankings());
            rankingList.setHasFixedSize(false);
            rankingList.setNestedScrollingEnabled(false);
            rankingList.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            rankingList.setLayoutManager(linearLayoutManager);
            rankingList.setVisibility(View.VISIBLE);
        } else {
            rankingList.setVisibility(View.GONE);
        }
        // This visibility from hasGameBadges is overridden just below by whether the badge list is
        // non-empty, so the list content decides.
        gameBadgesList.setVisibility(profileData.hasGameBadges() ? View.VISIBLE : View.GONE);
        noBadgesLayout.setVisibility(View.GONE);
        // A null or empty badge list hides the list and shows the no-badge layout; otherwise a
        // horizontal list is shown.
        if (profileData.getGameBadges() != null && profileData.getGameBadges().size() > 0) {
            GameBadgesAdapter adapter = new GameBadgesAdapter(profileData.getGameBadges(),
                    getActivity(), userId);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            gameBadgesList.setLayoutManager(linearLayoutManager);
            gameBadgesList.setVisibility(View.VISIBLE);
            gameBadgesList.setNestedScrollingEnabled(true);
            gameBadgesList.setAdapter(adapter);
            noBadgesLayout.setVisibility(View.GONE);
        } else {
            gameBadgesList.setVisibility(View.GONE);
            noBadgesLayout.setVisibility(View.VISIBLE);
        }

        // When scores are hidden, the game level section is left as it is.
        if (!hideScores) {
            gameBadgesLabel.setText(AppUtils.translate("Game Badges"));
            Badge gameLevel = profileData.getBadge();
            // A latest game level shows its title and image. The current drawable serves as the
            // Picasso placeholder, so a previous image stays in place until the new one loads, and
            // a failed load shows the game badge placeholder.
            if (profileData.getBadge() != null) {
                moreButton.setVisibility(View.VISIBLE);
                latestGameLabel.setText(AppUtils.translate("Latest Game Level reached"));
                gameLevelText.setVisibility(View.VISIBLE);
                gameLevelText.setText(gameLevel.getTitle());
                Picasso.get().load(gameLevel.getPath())
                        .placeholder(badgeImage.getDrawable()).error(R.drawable.game_badge_placeholder)
                        .into(badgeImage);
                gameLayout.setVisibility(View.VISIBLE);
            } else {
                // With no level but game badges enabled, the placeholder image is shown with a "No
                // Game Awards yet" label and the View More button is hidden. With game badges
                // disabled, the whole section is hidden.
                if (profileData.hasGameBadges()) {
                    moreButton.setVisibility(View.GONE);
                    gameLevelText.setVisibility(View.GONE);
                    latestGameLabel.setText(AppUtils.translate("No Game Awards yet"));
                    badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.game_badge_placeholder));
                    gameLayout.setVisibility(View.VISIBLE);
                } else {
                    gameLayout.setVisibility(View.GONE);
                }
            }
        }

        // The list and its label follow hasKnowledge, while the adapter and the no-data layout
        // follow whether the item list is non-empty.
        knowledgeList.setVisibility(profileData.hasKnowledge() ? View.VISIBLE : View.GONE);
        knowledgeProfileLabel.setVisibility(profileData.hasKnowledge() ? View.VISIBLE : View.GONE);
        if (profileData.getKnowledgeItems() != null && profileData.getKnowledgeItems().size() > 0) {
            // Passing this as the StatClickListener routes row taps to onStatSelected.
            ProfileStatsAdapter adapter = new ProfileStatsAdapter(profileData.getKnowledgeItems(), getActivity(), this);
            knowledgeList.setHasFixedSize(false);
            knowledgeList.setNestedScrollingEnabled(false);
            knowledgeList.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            knowledgeList.setLayoutManager(linearLayoutManager);
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataText.setText(AppUtils.translate("No data available yet"));
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // Shown last, after every section has been set.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * The certifications section (CertificationsFragment) for the reply of get_my_certifications.
     * A failed load (null) shows none.
     */
    private void showCertifications(JSONObject json) {
        if (json == null) return;
        // The JSON object is turned back into a string because CertificationPage.parse takes text.
        CertificationPage page = CertificationPage.parse(json.toString());
        page.setTitle(AppUtils.translate("Certifications"));
        // replace swaps out any certifications fragment already in fl_certifications, so a later
        // emission does not stack a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_certifications, CertificationsFragment.newInstance(
                new CertificationsFragment.CertificationsState(userId, academyId, page))).commit();
    }

    /** The user's contacts; a tap opens that user's profile. A failed load (null) shows none. */
    private void showContacts(ArrayList<UserSummary> users) {
        if (users == null) return;
        // A new adapter for each emission replaces the old list outright.
        contactsList.setAdapter(new UserListAdapter(users));
    }

    @Override
    public void onStatSelected(String name) {
        // The last section whose key matches is opened.
        StatSection selection = null;
        // profileData is set only in bindProfile, so a tap relies on the profile having been
        // bound. Every knowledge item is cast to StatSection. If no key matches, a null section
        // is passed to the chart.
        for (StatSection item : profileData.getKnowledgeItems()) {
            if (Objects.equals(item.getKey(), name)) {
                selection = item;
            }
        }
        Intent intent = new Intent(getActivity(),
                Activity_KnowledgeChart.class);
        intent.putExtra(Activity_KnowledgeChart.EXTRA_KNOWLEDGE_SECTION, selection);
        startActivity(intent);
    }

}
