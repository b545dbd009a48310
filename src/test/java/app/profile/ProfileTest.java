/*
 * Robolectric tests for the profile screen and ProfileViewModel against a local LmsServer.
 * openProfile launches Activity_Profile the way the app does: a host activity calls
 * ProfileLauncher, and the started intent builds the profile activity. The helper then waits until
 * the progress bar is gone, which happens after success and after failure. The tests check the
 * init_profile request parameters, how scores, rankings, badges and knowledge rows are shown, and
 * the intents each button or row starts. They also cover the separately loaded certifications and
 * contacts lists, the error toast, an academy with hideScores, and the user, academy, offset,
 * cycle and version parameters the view model's loaders send.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.utils.AppUtils;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_KnowledgeChart;
import core.schoox.profile.Activity_Profile;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // commit writes synchronously, so the values are in place before the activity reads them;
        // canViewProfiles is set to true for academy 7.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"canViewProfiles\":true}}").commit();
        // Cleared after the new prefs are written, so the stored academy is read again.
        Application_Pelviria.getInstance().clearSessionCache();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Opens user 42's profile the way the app does and waits until it has loaded. */
    private Activity_Profile openProfile() throws Exception {
        // Any started activity works as the caller; it only needs to start the profile intent.
        Activity caller = Robolectric.buildActivity(Activity_SystemBadges.class).setup().get();
        ProfileLauncher.openProfile(caller, 42);
        // Built from the intent ProfileLauncher actually started, so the profile receives the same
        // extras the app would pass.
        Activity_Profile profile = Robolectric.buildActivity(Activity_Profile.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // A gone progress bar is the signal that loading has ended; the failure test relies on
        // this too.
        LmsServer.await(() -> profile.findViewById(R.id.progress_bar) != null && profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return profile;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsScoresRankingsBadgesAndKnowledge() throws Exception {
        lms.answer("/mobile/profile.php?action=init_profile", "{\"score\":\"1,250\","
                + "\"rankings\":[{\"title\":\"Harbor Academy\",\"items\":[{\"name\":\"Ann Lee\",\"rank\":2,\"points\":40,\"level\":1,\"detail\":\"Gold\"}]}],"
                + "\"gameBadges\":[{\"title\":\"Quiz Star\",\"path\":\"https://files.lms.example/b1.png\"}],"
                + "\"gameLevel\":{\"title\":\"Level 3\",\"path\":\"https://files.lms.example/l3.png\"},"
                + "\"knowledge\":[{\"key\":\"learningFocus\",\"title\":\"Learning focus\",\"entries\":[{\"name\":\"Safety\",\"rate\":45.5}]}]}");
        Activity_Profile profile = openProfile();

        HttpUrl sent = lms.last("/mobile/profile.php").getRequestUrl();
        // acadId 7 comes from the stored academy and userId 42 from the openProfile argument.
        assertEquals("7", sent.queryParameter("acadId"));
        assertEquals("42", sent.queryParameter("userId"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sv_profile).getVisibility());
        assertEquals("1,250", text(profile.getWindow().getDecorView(), R.id.tv_score));
        // Ann Lee's row sits at child index 1 of the ranking list, not index 0.
        View ranking = ((RecyclerView) profile.findViewById(R.id.rv_ranking)).getChildAt(1);
        assertEquals("Ann Lee", text(ranking, R.id.tv_name));
        assertEquals("2", text(ranking, R.id.tv_rank));
        // Rank 2 is shown with the ordinal suffix "nd" in its own view.
        assertEquals("nd", text(ranking, R.id.tv_rank_text));
        // The item's detail "Gold" is shown with " Points" appended.
        assertEquals("Gold Points", text(ranking, R.id.tv_points_label));
        assertEquals("Quiz Star", text(((RecyclerView) profile.findViewById(R.id.rv_badges)).getChildAt(0), R.id.game_badge_title));
        assertEquals("Level 3", text(profile.getWindow().getDecorView(), R.id.tv_game_level));
        View knowledge = ((RecyclerView) profile.findViewById(R.id.rv_activity)).getChildAt(0);
        // The section title "Learning focus" is expected to display as "Learning Focus".
        assertEquals("Learning Focus", text(knowledge, R.id.statTitle));
        // A rate of 45.5 is shown with two decimals and a percent sign.
        assertEquals("45.50%", text(knowledge, R.id.statValue));

        profile.findViewById(R.id.btn_leaderboard).performClick();
        Intent leaderboard = shadowOf(profile).getNextStartedActivity();
        assertEquals(Activity_LeaderboardDashboard.class.getName(), leaderboard.getComponent().getClassName());
        // The leaderboard gets a serialized state holding academy 7, user 42 and the role
        // "learner".
        Activity_LeaderboardDashboard.LeaderboardState state = (Activity_LeaderboardDashboard.LeaderboardState) leaderboard.getSerializableExtra("state");
        assertEquals(7, state.academyId);
        assertEquals(42, state.userId);
        assertEquals("learner", state.role);
        profile.findViewById(R.id.btn_more).performClick();
        Intent badges = shadowOf(profile).getNextStartedActivity();
        assertEquals(Activity_SystemBadges.class.getName(), badges.getComponent().getClassName());
        // The more-badges button opens the badges screen with the "games" flag set to true.
        assertTrue(badges.getBooleanExtra("games", false));
        knowledge.performClick();
        Intent chart = shadowOf(profile).getNextStartedActivity();
        assertEquals(Activity_KnowledgeChart.class.getName(), chart.getComponent().getClassName());
        // Clicking a knowledge row passes the whole section to the chart screen, so its entries,
        // here "Safety", arrive intact.
        assertEquals("Safety", ((StatSection) chart.getSerializableExtra(Activity_KnowledgeChart.EXTRA_KNOWLEDGE_SECTION)).getEntries().get(0).getName());
    }

    @Test
    public void profileShowsCertificationsAndContacts() throws Exception {
        // Certifications and contacts are answered on their own actions, separate from
        // init_profile, which only carries a score here.
        lms.answer("/mobile/profile.php?action=init_profile", "{\"score\":\"1,250\"}")
                .answer("/mobile/profile.php?action=get_my_certifications", "{\"data\":[{\"name\":\"First Aid\",\"by\":\"Ann Lee\",\"image\":\"https://files.lms.example/c1.png\"},"
                        + "{\"name\":\"Food Handler\",\"image\":\"https://files.lms.example/c2.png\"}]}")
                .answer("/mobile/profile.php?action=get_contacts", "{\"data\":[{\"id\":51,\"firstName\":\"Bo\",\"lastName\":\"Chan\",\"imageUrl\":\"https://files.lms.example/bo.png\"}]}");
        Activity_Profile profile = openProfile();
        // These lists arrive after the main load finished, so the test waits until both are bound:
        // two certifications and one contact.
        LmsServer.await(() -> profile.findViewById(R.id.recyclerView) != null && ((RecyclerView) profile.findViewById(R.id.recyclerView)).getChildCount() == 2
                && ((RecyclerView) profile.findViewById(R.id.rv_contacts)).getChildCount() == 1);

        assertEquals("Certifications", text(profile.getWindow().getDecorView(), R.id.headerTitleView));
        RecyclerView certifications = profile.findViewById(R.id.recyclerView);
        assertEquals("First Aid", text(certifications.getChildAt(0), R.id.titleView));
        assertEquals("Ann Lee", text(certifications.getChildAt(0), R.id.instructorNameView));
        // The second certification has no "by" field and still gets a row.
        assertEquals("Food Handler", text(certifications.getChildAt(1), R.id.titleView));
        View contact = ((RecyclerView) profile.findViewById(R.id.rv_contacts)).getChildAt(0);
        // firstName and lastName are joined with a space.
        assertEquals("Bo Chan", text(contact, R.id.name));
        contact.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(Activity_Profile.class.getName(), open.getComponent().getClassName());
        // Clicking a contact opens another profile with that contact's id, 51, as a long extra.
        assertEquals(51, open.getLongExtra("userId", 0));
    }

    @Test
    public void failedLoadShowsTheErrorAndNoProfile() throws Exception {
        // A 500 on init_profile is the failure case.
        lms.answer("/mobile/profile.php?action=init_profile", 500, "Server error");
        Activity_Profile profile = openProfile();

        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // After the failure the profile content stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.sv_profile).getVisibility());
    }

    @Test
    public void academyThatHidesScoresShowsOnlyTheKnowledge() throws Exception {
        // Replaces the academy with one that has hideScores set; the cache is cleared next so this
        // version is read.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"canViewProfiles\":true,\"hideScores\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        lms.answer("/mobile/profile.php?action=init_profile", "{\"score\":\"1,250\",\"knowledge\":[{\"key\":\"profileGraph\",\"entries\":[{\"name\":\"Posts\",\"points\":12}]}]}");
        Activity_Profile profile = openProfile();

        // With hideScores the score content is hidden, while the knowledge list still shows.
        assertEquals(View.GONE, profile.findViewById(R.id.rl_content).getVisibility());
        // A profileGraph entry with points 12 shows the raw points, not a percentage.
        assertEquals("12", text(((RecyclerView) profile.findViewById(R.id.rv_activity)).getChildAt(0), R.id.statValue));
    }

    @Test
    public void profileLoadsAskForTheUser() throws Exception {
        lms.answer("/mobile/profile.php?action=get_accomplishments", "{\"data\":{\"courses\":3}}")
                .answer("/mobile/profile.php?action=get_credits", "{\"data\":[{\"activity\":\"Safety course\",\"credits\":\"2.5\",\"role\":\"Learner\"}]}")
                .answer("/mobile/profile.php?action=get_edit_permissions", "{\"canEdit\":true}");
        // The view model is built directly, without an activity.
        ProfileViewModel model = new ProfileViewModel();
        // Three loaders run at once; only editPermissions takes no academy argument.
        model.loadAccomplishments(7, 42);
        model.loadCredits(7, 42, 20, "2025");
        model.loadEditPermissions(42);
        LmsServer.await(() -> model.editPermissions.getValue() != null && model.credits.getValue() != null);

        assertEquals(3, model.accomplishments.getValue().getJSONObject("data").getInt("courses"));
        assertEquals("2.5", model.credits.getValue().get(0).getCredits());
        assertTrue(model.editPermissions.getValue().getBoolean("canEdit"));
        // Every request, including the permissions one that got only the user id, is expected to
        // carry userId 42 and acadId 7.
        for (okhttp3.mockwebserver.RecordedRequest request : lms.received) {
            HttpUrl url = request.getRequestUrl();
            assertEquals(url.toString(), "42", url.queryParameter("userId"));
            assertEquals(url.toString(), "7", url.queryParameter("acadId"));
        }
        HttpUrl credits = lms.received.stream().filter(r -> "get_credits".equals(r.getRequestUrl().queryParameter("action")))
                .findFirst().get().getRequestUrl();
        // The third and fourth loadCredits arguments become the offset and cycle parameters.
        assertEquals("20", credits.queryParameter("offset"));
        assertEquals("2025", credits.queryParameter("cycle"));
        // The last profile.php request carries version=2.
        assertEquals("2", lms.last("/mobile/profile.php").getRequestUrl().queryParameter("version"));
    }
}
