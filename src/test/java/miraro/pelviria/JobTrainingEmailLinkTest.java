/*
 * Robolectric tests for `Activity_EmailJobTraining`. The server's job training list is stubbed, a
 * link is opened, and the test checks which screen opens for the user's role in training 5. Setup
 * and teardown work like the group link tests: a fresh LmsServer per test and a seeded session for
 * user 42 in academy 7. The first test checks that the link's query parameters are forwarded and
 * maps each role flag set to its target screen and extras. The second test checks that a 403
 * answer yields a toast and that dashboard access on a plain training link yields an error dialog,
 * with no screen started in either case.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing;
import core.pelviria.job_training_new.Activity_JobTrainingMembers;
import core.pelviria.utils.AppUtils;
import core.schoox.emails.Activity_EmailJobTraining;
import core.schoox.job_training_new.job_training_card.Activity_JobTraining;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class JobTrainingEmailLinkTest {

    /**
     * Academy 7, matching the `acadId` in every link below.
     */
    private static final String ACADEMY = "{\"id\":7,\"name\":\"Harbor Academy\"}";
    /**
     * Host prefix that every test link path is appended to.
     */
    private static final String LINK = "https://app.lms.example";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":" + ACADEMY + ",\"academiesList\":[" + ACADEMY + "],"
                        + "\"language_code\":\"en_US\",\"translations\":{}}").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Activity_EmailJobTraining open(String path) {
        return Robolectric.buildActivity(Activity_EmailJobTraining.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + path))).setup().get();
    }

    /** The server's job trainings: 4 (other), then 5 with the given roles. */
    private void answer(String roles) {
        // Training 4 is an evaluator training and always comes first. The trainee case still opens
        // the card for 5, so the role is read from the training whose id matches the link, not
        // from the first entry.
        lms.answer("/ajax/ojt/actions.php?action=getJobTraining", "{\"status\":200,\"data\":{\"jobTrainings\":["
                + "{\"id\":4,\"title\":\"Other\",\"isEvaluator\":true},{\"id\":5,\"title\":\"Forklift\"," + roles + "}]}}");
    }

    /**
     * Waits for the activity to finish, then returns the intent it started, or null if none.
     */
    private Intent follow(String path) throws Exception {
        Activity email = open(path);
        LmsServer.await(email::isFinishing);
        return shadowOf(email).getNextStartedActivity();
    }

    @Test
    public void linkOpensTheTrainingAsItsEvaluatorTraineeOrDashboardSees() throws Exception {
        answer("\"isEvaluator\":true,\"canSeeEvaluation\":1");
        Intent members = follow("/job_training?acadId=7&jid=5&jtType=2");
        // The link's `acadId`, `jid` and `jtType` are all passed on unchanged as query parameters
        // of the training request.
        HttpUrl sent = lms.last("/ajax/ojt/actions.php").getRequestUrl();
        assertEquals("7", sent.queryParameter("acadId"));
        assertEquals("5", sent.queryParameter("jid"));
        assertEquals("2", sent.queryParameter("jtType"));
        assertEquals(Activity_JobTrainingMembers.class.getName(), members.getComponent().getClassName());
        assertEquals(5, members.getIntExtra("jtId", 0));
        assertEquals("Forklift", members.getStringExtra("actionBarTitle"));
        assertEquals(true, members.getBooleanExtra("canSeeEvaluation", false));
        assertEquals(2, members.getIntExtra("jtType", 0));

        answer("\"isTrainee\":true");
        // This link names the training with `training_id` instead of `jid`, and it still resolves
        // to training 5.
        Intent card = follow("/job_training?acadId=7&training_id=5");
        assertEquals(Activity_JobTraining.class.getName(), card.getComponent().getClassName());
        assertEquals(5L, card.getLongExtra("id", 0));
        // `trainee_id` is the seeded `userid` "42", read as a long, since a trainee opens their
        // own card.
        assertEquals(42L, card.getLongExtra("trainee_id", 0));

        answer("\"hasDashboardAccess\":true");
        // A dashboard URL with only dashboard access opens the members listing with the training's
        // name and the link's `jtType` of 1.
        Intent listing = follow("/academies/panel/dashboard2/training/training.php?acadId=7&jid=5&jtType=1");
        assertEquals(Activity_JobTrainingDashboardMembersListing.class.getName(), listing.getComponent().getClassName());
        assertEquals(5, listing.getIntExtra("jobTrainingId", 0));
        assertEquals("Forklift", listing.getStringExtra("jobTrainingName"));
        assertEquals(1, listing.getIntExtra("jtType", 0));
    }

    @Test
    public void aTrainingTheUserCannotOpenIsExplained() throws Exception {
        // A status-only body with 403 in place of the training list.
        lms.answer("/ajax/ojt/actions.php?action=getJobTraining", "{\"status\":403}");
        Activity_EmailJobTraining refused = open("/job_training?acadId=7&jid=5");
        // A refused link reports through a toast and does not finish, so the wait is for the toast
        // text.
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have no access to this On-the-Job Training", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // The same `hasDashboardAccess` flag that opened the listing from the dashboard URL is not
        // enough for a plain `/job_training` link.
        answer("\"hasDashboardAccess\":true");
        Activity_EmailJobTraining dashboardOnly = open("/job_training?acadId=7&jid=5");
        // This refusal shows the tagged error dialog instead of a toast, with the same message.
        LmsServer.await(() -> dashboardOnly.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        DialogFragment dialog = (DialogFragment) dashboardOnly.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertEquals("You have no access to this On-the-Job Training",
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(dashboardOnly).getNextStartedActivity());
    }
}
