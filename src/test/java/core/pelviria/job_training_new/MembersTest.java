/*
 * Robolectric tests for the job training member screens: Activity_JobTrainingMembers lists the
 * trainees and opens a trainee's Activity_JobTraining, and Activity_JobTrainingTasks lists one
 * member's tasks and opens their past completions. setUp stores the academies JSON from
 * PastCompletionsTest and clears the session cache. No academy is passed in any intent here, so
 * the acadId=7 in the posted forms can only come from that stored state.
 */
package core.pelviria.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import core.schoox.job_training_new.job_training_card.Activity_JobTraining;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    static final String ACTIONS = "/ajax/ojt/actions.php";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", PastCompletionsTest.ACADEMIES).commit();
        // Cleared after storing the academies so state left in the session cache from earlier
        // tests is not used in place of them.
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static String row(RecyclerView list, int index) {
        // Reads the row title of the laid-out child at the given index.
        return ((TextView) list.getChildAt(index).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void membersAreListedAndAPickOpensTheirCard() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUsers", "{\"data\":{\"users\":[{\"id\":8,\"name\":\"Bo Chen\"},{\"id\":9,\"name\":\"Ann Lee\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingMembers.class)
                .putExtra("jtId", 5).putExtra("actionBarTitle", "Forklift basics").putExtra("jtType", 2);
        Activity_JobTrainingMembers screen = Robolectric.buildActivity(Activity_JobTrainingMembers.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // Two children means both users were bound.
        LmsServer.await(() -> list.getChildCount() == 2);

        // Rows keep the server's order, so Ann Lee is second.
        assertEquals("Ann Lee", row(list, 1));
        assertEquals("Forklift basics", screen.getTitle().toString());
        String form = lms.last(ACTIONS).getBody().readUtf8();
        // The first request asks from offset 0.
        assertTrue(form, form.contains("acadId=7") && form.contains("jid=5") && form.contains("offset=0") && form.contains("jtType=2"));

        // Tapping the first row, Bo Chen with id 8, must start his card with the training, trainee
        // and type passed as long extras, even though the screen received jtId and jtType as ints.
        list.getChildAt(0).performClick();
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_JobTraining.class.getName(), card.getComponent().getClassName());
        assertEquals(5L, card.getLongExtra("id", 0));
        assertEquals(8L, card.getLongExtra("trainee_id", 0));
        assertEquals(2L, card.getLongExtra("jt_type", 0));
    }

    @Test
    public void memberTasksAreListedWithTheirPastCompletions() throws Exception {
        lms.answer(ACTIONS + "?action=getJobTrainingUserTasks", "{\"data\":{\"tasks\":[{\"id\":31,\"name\":\"Load the pallet\"},{\"id\":32,\"name\":\"Sign the log\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingTasks.class).putExtra("jtId", 5)
                .putExtra("memberId", 8L).putExtra("memberName", "Bo Chen").putExtra("pastCompletionCount", 2)
                .putExtra("actionBarTitle", "Forklift basics").putExtra("jtType", 2);
        Activity_JobTrainingTasks screen = Robolectric.buildActivity(Activity_JobTrainingTasks.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // Two children means both tasks were bound.
        LmsServer.await(() -> list.getChildCount() == 2);

        assertEquals("Sign the log", row(list, 1));
        // The header shows the memberName extra.
        assertEquals("Bo Chen", ((TextView) screen.findViewById(R.id.header)).getText().toString());
        String form = lms.last(ACTIONS).getBody().readUtf8();
        assertTrue(form, form.contains("userId=8") && form.contains("jid=5") && form.contains("acadId=7"));

        // The past completions button must pass memberId as a long and jtId as an int.
        screen.findViewById(R.id.past_completions_button).performClick();
        Intent past = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_JobTrainingPastCompletions.class.getName(), past.getComponent().getClassName());
        assertEquals(8L, past.getLongExtra("memberId", 0));
        assertEquals(5, past.getIntExtra("jtId", 0));
    }
}
