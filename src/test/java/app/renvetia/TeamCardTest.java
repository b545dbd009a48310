/*
 * Robolectric tests that place RenveTiaFragment inside Activity_Home's fragment container and read
 * the team card it shows. show() stores an academy whose complianceRateEnabled flag comes from the
 * test and clears the session cache. It then builds the home screen and commits a fragment built
 * from a TeamSummary parsed from the given JSON. The tests check how the values are formatted,
 * labels taken from the JSON, the completion progress bar, hidden sections when rates or showMore
 * are missing, and that the dashboard button opens the general dashboard.
 */
package app.renvetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.dashboard.employees.general.Activity_GeneralDashboard;
import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class TeamCardTest {

    /** The card for the summary, shown in the home screen's container. */
    private static Activity_Home show(String summary, boolean complianceRate) {
        // The compliance flag is spliced into the stored academy, so each test picks whether the
        // academy shows compliance.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson",
                "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"complianceRateEnabled\":" + complianceRate + "},\"academiesList\":[]}").commit();
        // Cleared after commit so the academy just written is the one the fragment sees.
        Application_Pelviria.getInstance().clearSessionCache();
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as show
        // returns.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                RenveTiaFragment.newInstance(new RenveTiaFragment.TeamCardState(0, 42, TeamSummary.fromJson(summary)))).commitNow();
        return home;
    }

    private static String text(Activity_Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheTeamAndOpensTheEmployeesDashboard() {
        Activity_Home home = show("{\"data\":{\"teamMembers\":1240,\"totalHours\":\"312h\",\"CompletionRate\":\"85%\",\"complianceRate\":\"60%\"},"
                + "\"showMore\":{\"title\":\"See all teams\",\"url\":\"/teams\"},\"labels\":{\"totalHours\":\"Total Hours\"}}", true);
        // 1240 team members is shown with a grouping separator as "1,240".
        assertEquals("1,240", text(home, R.id.team_members_value));
        assertEquals("312h", text(home, R.id.total_hours_value));
        // The label text comes from the summary's labels object, not a fixed string.
        assertEquals("Total Hours", text(home, R.id.total_hours_label));
        assertEquals("85%", text(home, R.id.completion_rate_value));
        // The "85%" rate string also drives the progress bar, which reads 85.
        assertEquals(85, ((ProgressBar) home.findViewById(R.id.completion_rate_progress)).getProgress());
        assertEquals("60%", text(home, R.id.compliance_rate_value));
        assertEquals("See all teams", text(home, R.id.show_more_text));

        home.findViewById(R.id.dashboard_button).performClick();
        Intent dashboard = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_GeneralDashboard.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void missingRatesShowADashAndTheAcademyHidesCompliance() {
        Activity_Home home = show("{\"data\":{\"teamMembers\":3,\"CompletionRate\":\"-\"}}", false);
        assertEquals("-", text(home, R.id.completion_rate_value));
        // A "-" rate is shown as it is, and the progress bar stays at 0.
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.completion_rate_progress)).getProgress());
        // With complianceRateEnabled false the compliance section is hidden even though the card
        // has data.
        assertEquals(View.GONE, home.findViewById(R.id.compliance_container).getVisibility());
        // A summary without showMore hides the show-more container.
        assertEquals(View.GONE, home.findViewById(R.id.show_more_container).getVisibility());
    }
}
