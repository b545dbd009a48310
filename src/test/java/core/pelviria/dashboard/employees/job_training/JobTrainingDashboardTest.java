/*
 * Robolectric tests of the on-the-job training dashboard and its members listing. Each test primes
 * an action reply, opens the screen, waits for the rows, then checks the row text, the posted
 * form, and the extras a row click passes on. setUp stores only the academy JSON here, so the
 * acadId the forms send comes from it.
 */
package core.pelviria.dashboard.employees.job_training;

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

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class JobTrainingDashboardTest {

    static final String ACTIONS = "/ajax/ojt/actions.php";
    /**
     * Academy 7 with an empty academies list, as the dashboards read it.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES).commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void dashboardListsTheJobTrainingsAndARowOpensItsMembers() throws Exception {
        // One training whose id, type and name the row click passes on.
        lms.answer(ACTIONS + "?action=getJobTrainings", "{\"data\":{\"jobTrainings\":[{\"id\":5,\"name\":\"Forklift basics\","
                + "\"photo\":\"img/forklift.png\",\"tasks\":4,\"courseId\":11,\"courseName\":\"Warehouse safety\",\"type\":2,\"usersCount\":12}]}}");
        Activity_JobTrainingDashboard screen = Robolectric.buildActivity(Activity_JobTrainingDashboard.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        LmsServer.await(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        assertEquals("Forklift basics", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // usersCount is shown with a "users" suffix.
        assertEquals("12 users", ((TextView) row.findViewById(R.id.users_count)).getText().toString());
        assertEquals("Warehouse safety", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        assertEquals("On-the-Job Training dashboard", screen.getTitle().toString());
        // The body is read without cloning, so this read consumes it.
        assertTrue(lms.last(ACTIONS).getBody().readUtf8().contains("acadId=7"));

        row.performClick();
        Intent members = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_JobTrainingDashboardMembersListing.class.getName(), members.getComponent().getClassName());
        // The training's id goes out as jobTrainingId, its type as jtType and its name as
        // jobTrainingName.
        assertEquals(5, members.getIntExtra("jobTrainingId", 0));
        assertEquals(2, members.getIntExtra("jtType", 0));
        assertEquals("Forklift basics", members.getStringExtra("jobTrainingName"));
    }

    @Test
    public void membersListingShowsTheTrainingsMembers() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUsers", "{\"data\":{\"users\":[{\"id\":8,\"name\":\"Bo Chen\"},{\"id\":9,\"name\":\"Ann Lee\"}]}}");
        // The same extras the dashboard's row click sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingDashboardMembersListing.class)
                .putExtra("jobTrainingId", 5).putExtra("jobTrainingName", "Forklift basics").putExtra("jtType", 2);
        Activity_JobTrainingDashboardMembersListing screen = Robolectric.buildActivity(Activity_JobTrainingDashboardMembersListing.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        LmsServer.await(() -> list.getChildCount() == 2);

        // The second user row shows that user's name in its row_title view.
        assertEquals("Ann Lee", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        // The training name from the extras becomes the screen title.
        assertEquals("Forklift basics", screen.getTitle().toString());
        String form = lms.last(ACTIONS).getBody().readUtf8();
        // The listing form names the training as jid and also sends its type and the academy.
        assertTrue(form, form.contains("acadId=7") && form.contains("jid=5") && form.contains("jtType=2"));
    }
}
