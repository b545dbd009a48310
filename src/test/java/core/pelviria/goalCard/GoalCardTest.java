/*
 * Tests the goal card screen and its view model against a local stub server, and records the local
 * broadcasts the card sends so that goal-list refreshes can be checked. setUp seeds academy 7 and
 * registers a receiver for the list-update actions; tearDown unregisters it and stops the server.
 * The open helper stubs getGoal with the given JSON, launches the card for goal 12 in the my-goals
 * view, and waits until the header is visible. Each test then acts on the card or its view model
 * and checks the URL-decoded form of the last request together with the broadcasts, toasts, or
 * finishing state that follow.
 */
package core.pelviria.goalCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoalCardTest {

    static final String ACTIONS = "/ajax/goals/actions.php";
    /**
     * The goal can be edited and deleted and has no image; the archived case is built from it by
     * inserting "archived":true before canEdit.
     */
    static final String GOAL = "{\"goal\":{\"title\":\"Cut waste\",\"description\":\"Less waste\",\"type\":\"Organizational\",\"image\":\"\",\"canEdit\":true,\"canDelete\":true}}";

    final LmsServer lms = new LmsServer();
    /**
     * Filled in arrival order by the receiver, so index 0 is the first broadcast of a test and the
     * last index the newest.
     */
    final ArrayList<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // The receiver listens for all four update actions, so an unexpected one would still show
        // up in the list.
        IntentFilter filter = new IntentFilter("updateGoalsList");
        filter.addAction("updateGoalsListAfterDeleteGoal");
        filter.addAction("updateGoalsListAfterUpdateImage");
        filter.addAction("updateNumberOfTasks");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first, so the receiver stops collecting once the test ends.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        lms.stop();
    }

    /** Goal 12's card as a goal list opens it. */
    Activity_GoalCard open(String goalJson) throws Exception {
        // Each call restubs getGoal, so opening the card again in the same test serves the new
        // JSON; the archived case depends on this.
        lms.answer(ACTIONS + "?action=getGoal", goalJson);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GoalCard.class)
                .putExtra("goal_id", 12L).putExtra("user_id", 5L).putExtra("view_type", "my-goals")
                .putExtra("goal_title", "Loading goal").putExtra("user_name", "Ann Lee");
        Activity_GoalCard card = Robolectric.buildActivity(Activity_GoalCard.class, intent).setup().get();
        // A visible header means the goal reply has been received and shown.
        LmsServer.await(() -> card.findViewById(R.id.HEADER_LAYOUT).getVisibility() == View.VISIBLE);
        return card;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String form(String path) {
        return Uri.decode(lms.last(path).getBody().readUtf8());
    }

    @Test
    public void cardShowsTheGoalWithItsTabsAndChangesItsPhoto() throws Exception {
        // The URL in this reply is expected back as the goalPhoto extra of the update broadcast.
        lms.answer(ACTIONS + "?action=savePhoto", "{\"url\":\"https://files.lms.example/goals/12.png\"}");
        // The system property is set to a fresh temp directory before DownloadManager.init is
        // called.
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        core.pelviria.utils.DownloadManager.init();
        // The bytes are arbitrary; only the file name matters, coming back as key=team.png.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "team.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Activity_GoalCard card = open(GOAL);

        assertEquals("Cut waste", text(card, R.id.TITLE));
        assertEquals(View.GONE, card.findViewById(R.id.ARCHIVED_LABEL).getVisibility());
        // Reads the getGoal request, which must name goal 12.
        assertTrue(form(ACTIONS).contains("goalId=12"));
        TabLayout tabs = card.findViewById(R.id.TAB_LAYOUT);
        assertEquals("Details", tabs.getTabAt(0).getText().toString());
        assertEquals("Tasks", tabs.getTabAt(1).getText().toString());
        assertEquals("Less waste", text(card, R.id.goalDescription));
        // Reopen is hidden for a goal that is not archived.
        assertEquals(View.GONE, card.findViewById(R.id.reopenGoalButton).getVisibility());

        card.findViewById(R.id.changePhotoButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Hands the picker a result pointing at the temp file, which sets off the upload and then
        // the savePhoto call.
        shadowOf(card).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Exactly one broadcast is expected once the photo is saved.
        LmsServer.await(() -> broadcasts.size() == 1);
        assertTrue(form(ACTIONS).contains("key=team.png"));
        assertEquals("updateGoalsListAfterUpdateImage", broadcasts.get(0).getAction());
        assertEquals("https://files.lms.example/goals/12.png", broadcasts.get(0).getStringExtra("goalPhoto"));
        assertEquals(12L, broadcasts.get(0).getLongExtra("goal_id", 0));
    }

    @Test
    public void aGoalIsClosedReopenedAndDeleted() throws Exception {
        // A status of 0 counts as success, so the card finishes after the change.
        lms.answer(ACTIONS + "?action=changeStatus", "{\"status\":0,\"goalId\":12}");
        Activity_GoalCard card = open(GOAL);
        card.findViewById(R.id.closeGoalButton).performClick();
        LmsServer.await(card::isFinishing);
        // Closing sends status=2 and is followed by updateGoalsList.
        assertTrue(form(ACTIONS).contains("status=2"));
        assertEquals("updateGoalsList", broadcasts.get(0).getAction());

        // The archived goal shows the Archived label, hides Close, and offers Reopen, which sends
        // status=1.
        Activity_GoalCard archived = open(GOAL.replace("\"canEdit\"", "\"archived\":true,\"canEdit\""));
        assertEquals("Archived", text(archived, R.id.ARCHIVED_LABEL));
        assertEquals(View.GONE, archived.findViewById(R.id.closeGoalButton).getVisibility());
        archived.findViewById(R.id.reopenGoalButton).performClick();
        LmsServer.await(archived::isFinishing);
        assertTrue(form(ACTIONS).contains("status=1"));

        lms.answer(ACTIONS + "?action=deleteGoal", "{\"status\":0,\"goalId\":12}");
        Activity_GoalCard deleted = open(GOAL);
        deleted.findViewById(R.id.deleteGoalButton).performClick();
        LmsServer.await(deleted::isFinishing);
        String sent = form(ACTIONS);
        assertTrue(sent, sent.contains("goalId=12") && sent.contains("viewType=my-goals") && sent.contains("acadId=7"));
        // The newest broadcast is checked, since the close and reopen earlier in this test also
        // added broadcasts.
        assertEquals("updateGoalsListAfterDeleteGoal", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aRefusedDeletionKeepsTheCardOpen() throws Exception {
        // A status of 1 is a refusal: the card shows the generic error toast, stays open, and
        // sends no broadcast.
        lms.answer(ACTIONS + "?action=deleteGoal", "{\"status\":1,\"goalId\":12}");
        Activity_GoalCard card = open(GOAL);
        card.findViewById(R.id.deleteGoalButton).performClick();
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(!card.isFinishing() && broadcasts.isEmpty());
    }

    @Test
    public void attachmentsAreLinkedUploadedAndRemoved() throws Exception {
        // Stubs are chained. The bare ACTIONS stub serves the attachment removals, whose actions
        // have no stub of their own.
        lms.answer(ACTIONS + "?action=addAttachedLink", "{\"status\":0}")
                .answer(ACTIONS, "{\"status\":0}")
                .answer("/common/upload/savefiles.php", "{\"src\":[{\"url\":\"https://files.lms.example/plan.pdf\"}]}");
        // Calls the view model directly, so each check targets one request without going through
        // the card's views.
        GoalCardViewModel goal = new ViewModelProvider(open(GOAL)).get(GoalCardViewModel.class);

        goal.addLink("https://example.org/plan", 12);
        LmsServer.await(() -> goal.getLinkResult().getValue() != null);
        String sent = form(ACTIONS);
        // Adding a link sends the decoded URL together with goal 12 and tab=links.
        assertTrue(sent, sent.contains("link=https://example.org/plan") && sent.contains("goalId=12") && sent.contains("tab=links"));

        // "edit_files" maps to removeAttachedFile with tab=files; "edit_links" maps to
        // removeAttachedLink.
        goal.removeAttachment("edit_files", 12, "41");
        LmsServer.await(() -> goal.getRemoveAttachmentResult().getValue() != null);
        sent = form(ACTIONS);
        assertTrue(sent, sent.contains("action=removeAttachedFile") && sent.contains("attachedId=41") && sent.contains("tab=files"));
        // Clearing the result makes the next await wait for the second removal's reply rather than
        // pass at once on the first one's.
        goal.getRemoveAttachmentResult().setValue(null);
        goal.removeAttachment("edit_links", 12, "42");
        LmsServer.await(() -> goal.getRemoveAttachmentResult().getValue() != null);
        assertTrue(form(ACTIONS).contains("action=removeAttachedLink"));

        goal.attachFile(12, "plan.pdf", "application/pdf", "/sdcard/plan.pdf", "2048", "https://files.lms.example/plan.pdf", "goals/plan.pdf");
        LmsServer.await(() -> goal.getAttachmentResult().getValue() != null);
        sent = form("/common/upload/savefiles.php");
        // The upload is recorded against goal 12 as a goalAttachment, with its storage key and
        // file name in files[0].
        assertTrue(sent, sent.contains("source=goalAttachment") && sent.contains("sourceId=12") && sent.contains("files[0][key]=goals/plan.pdf")
                && sent.contains("files[0][filename]=plan.pdf"));
        // No toast means none of these calls reported an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
