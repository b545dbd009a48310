/*
 * Drives the academy administration menu of the home screen against a local test server. Each test
 * starts the server, marks the user logged in and stores academy 7 in preferences. It then opens
 * the home activity on its admin screen and waits for the menu request to finish. One test checks
 * which rows the server's permission flags produce and which screens those rows start. The other
 * checks that a failed request shows an error toast and sets no adapter.
 */
package app.adminmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.skillsTrackRequest.Activity_TrackRequests;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class AdminMenuTest {

    /**
     * Path and query of the menu request; answers are registered against it, and the remaining
     * query is expected to carry only the academy id.
     */
    static final String MENU = "/mobile/login.php?action=get_academy_administration_menu";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The stored academy JSON supplies id 7, which the menu request must send as acadId. The
        // menu answer has no compliance flag, so the expected Compliance Dashboard row can only
        // come from hasCompliance here.
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("academy_type", 0)
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"hasCompliance\":true},\"academiesList\":[]}").commit();
        // Resets the application's session cache before each test builds its activity.
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static Activity_Home openAdmin() {
        // The "admin" initialScreen extra makes the home activity open on the admin menu; setup()
        // runs it through create, start and resume.
        return Robolectric.buildActivity(Activity_Home.class, new Intent().putExtra("initialScreen", "admin")).setup().get();
    }

    /** The titles of the menu's rows, headers and entries. */
    private static List<String> rows(RecyclerView list) {
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildCount
        // would be 0 without these calls. The 4000-pixel height leaves room for all ten rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are TextViews themselves, while entry rows hold their text in
            // R.id.title.
            titles.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.title))).getText().toString());
        }
        return titles;
    }

    @Test
    public void menuListsTheAllowedSectionsAndOpensTheirScreens() throws Exception {
        // canAwardBadges is false while the other flags are true.
        lms.answer(MENU, "{\"isAdmin\":true,\"hasSkills\":true,\"canAssignSkills\":true,\"hasReporting\":true,"
                + "\"hasOnboardingDashboard\":true,\"hasGamification\":true,\"canAwardBadges\":false}");
        Activity_Home home = openAdmin();
        RecyclerView list = home.findViewById(R.id.menu_recycler);
        // The menu loads asynchronously, and the adapter is set only once the answer arrives.
        LmsServer.await(() -> list.getAdapter() != null);
        // Removing the action parameter leaves only the academy id that the request added.
        assertEquals("acadId=7", lms.last("/mobile/login.php").getRequestUrl().query().replace("action=get_academy_administration_menu&", ""));
        assertEquals(List.of("Skills", "Track Requests", "Assessments by Team Members", "Perform Assessment", "Assign Skills",
                "Reporting", "Employees Dashboard", "Compliance Dashboard", "Onboarding Dashboard", "Gamification"), rows(list));

        // Row 1 is Track Requests. Its screen gets academy 7 as a long extra and the isADMIN flag.
        list.getChildAt(1).performClick();
        Intent track = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_TrackRequests.class.getName(), track.getComponent().getClassName());
        assertEquals(7L, track.getLongExtra("academyId", 0));
        assertTrue(track.getBooleanExtra("isADMIN", false));

        // Row 8 is Onboarding Dashboard in the expected list.
        list.getChildAt(8).performClick();
        assertEquals(Activity_OnBoardingDashboard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clicking the Skills header at row 0 collapses its four entries, Track Requests through
        // Assign Skills. Reporting then moves up to row 1.
        list.getChildAt(0).performClick();
        assertEquals("Reporting", rows(list).get(1));
    }

    @Test
    public void failedLoadLeavesTheMenuEmpty() throws Exception {
        // A 500 status with a body that is not JSON counts as a failed load.
        lms.answer(MENU, 500, "not json");
        Activity_Home home = openAdmin();
        LmsServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // No adapter is set, so the list has no rows at all.
        assertEquals(null, ((RecyclerView) home.findViewById(R.id.menu_recycler)).getAdapter());
    }
}
