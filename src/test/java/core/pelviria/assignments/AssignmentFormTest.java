/*
 * Robolectric tests of Activity_Assignments, opened for event 42 with a type and an action extra.
 * They check which sections each type shows, how an attachment is uploaded and then saved or
 * dropped, and the limits of the high-priority day count. attach() clicks the add button, catches
 * the picker intent the form starts, and returns a small file to it. What happens next depends on
 * the answer each test sets for SAVE. The server is started and the logged-out flag cleared before
 * every test.
 */
package core.pelviria.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import assignmentdata.AssignmentViewModel;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class AssignmentFormTest {

    /**
     * The endpoint the form posts attachment records to once a file is uploaded.
     */
    private static final String SAVE = "/common/upload/savefiles.php";
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static Activity_Assignments open(String type, String action) {
        // eventId is put as a long, and the save test expects it back as sourceId=42 in the save
        // body.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Assignments.class)
                .putExtra("eventId", 42L).putExtra("type", type).putExtra("action", action);
        return Robolectric.buildActivity(Activity_Assignments.class, intent).setup().get();
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static RecyclerView attachments(Activity screen) {
        return screen.findViewById(R.id.attachment_list);
    }

    /** Picks a file for the form, which uploads it and has it saved. */
    private static void attach(Activity_Assignments screen) throws Exception {
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        DownloadManager.init();
        // A three-byte file named agenda.pdf matches the filename and the size 3 in the save
        // answer of the first test.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "agenda.pdf");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        screen.findViewById(R.id.add_attachment_button).performClick();
        // The add button is expected to start an activity for a result, and this line picks up
        // that request.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Returns RESULT_OK with the file's URI, as a picker would after the user chose the file.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void anEventAssignmentOffersAMessageAndSavesItsAttachments() throws Exception {
        // The answer lists one saved file with the same name and size as the picked file.
        lms.answer(SAVE, "{\"src\":[{\"filename\":\"agenda.pdf\",\"url\":\"https://files.example/agenda.pdf\",\"size\":3}]}");
        // The type event_assign is expected to show the message and attachment sections and hide
        // the due date and high-priority sections.
        Activity_Assignments screen = open("event_assign", "assing");
        assertEquals(View.VISIBLE, shown(screen, R.id.message_section));
        assertEquals(View.VISIBLE, shown(screen, R.id.attachments_section));
        assertEquals(View.GONE, shown(screen, R.id.due_date_section));
        assertEquals(View.GONE, shown(screen, R.id.high_priority_section));
        assertEquals("Add Attachments", ((TextView) screen.findViewById(R.id.add_attachment_label)).getText().toString());

        attach(screen);
        // The row reads Remove once the upload is at 100, before the server's answer to the save is in.
        AssignmentViewModel model = new ViewModelProvider(screen).get(AssignmentViewModel.class);
        // The view model comes from a provider on the same activity, so it is the form's own
        // instance. The wait needs a result, one row, and the Remove label all at once.
        LmsServer.await(() -> model.getAttachmentResult().getValue() != null && attachments(screen).getChildCount() == 1
                && ((TextView) attachments(screen).getChildAt(0).findViewById(R.id.attachment_action)).getText().toString().equals("Remove"));
        assertEquals("agenda.pdf", ((TextView) attachments(screen).getChildAt(0).findViewById(R.id.attachment_name)).getText().toString());
        // The body is form-encoded, with %5B and %5D standing for "[" and "]". files[0][filename]
        // and files[0][key] both carry agenda.pdf, and sourceId carries the event id 42.
        String saved = lms.last(SAVE).getBody().readUtf8();
        assertTrue(saved, saved.contains("sourceId=42") && saved.contains("files%5B0%5D%5Bfilename%5D=agenda.pdf")
                && saved.contains("files%5B0%5D%5Bkey%5D=agenda.pdf"));

        // The row's action button, which now reads Remove, is expected to drop the row.
        attachments(screen).getChildAt(0).findViewById(R.id.attachment_action).performClick();
        LmsServer.await(() -> attachments(screen).getChildCount() == 0);
    }

    @Test
    public void anAttachmentTheServerDoesNotSaveIsDropped() throws Exception {
        // A 500 answer to the save call.
        lms.answer(SAVE, 500, "{}");
        Activity_Assignments screen = open("event_assign", "assing");
        attach(screen);
        // The wait covers the save request, the row being removed and a toast, because the drop
        // comes after the failed save.
        LmsServer.await(() -> lms.last(SAVE) != null && attachments(screen).getChildCount() == 0 && ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnnouncementHasHighPriorityForAtMost999Days() throws Exception {
        // The type announcements shows the high-priority and send-copy sections. It hides the
        // optional label on the message, and the days layout stays hidden until the switch is on.
        Activity_Assignments screen = open("announcements", "assing");
        assertEquals(View.VISIBLE, shown(screen, R.id.high_priority_section));
        assertEquals(View.VISIBLE, shown(screen, R.id.send_copy_section));
        assertEquals(View.GONE, shown(screen, R.id.message_optional_label));
        assertEquals(View.GONE, shown(screen, R.id.high_priority_layout));

        ((Switch) screen.findViewById(R.id.high_priority_switch)).setChecked(true);
        assertEquals(View.VISIBLE, shown(screen, R.id.high_priority_layout));
        EditText days = screen.findViewById(R.id.high_priority_days_input);
        // Typed values are capped at 999, so "1234" reads "999". The increase button then keeps it
        // at 999, and one press of decrease gives 998.
        days.setText("1234");
        assertEquals("999", days.getText().toString());
        screen.findViewById(R.id.high_priority_increase_button).performClick();
        assertEquals("999", days.getText().toString());
        screen.findViewById(R.id.high_priority_decrease_button).performClick();
        assertEquals("998", days.getText().toString());

        // A form the system recreates (rotation) reports to the new activity.
        Activity_Assignments turned = Robolectric.buildActivity(Activity_Assignments.class, screen.getIntent()).setup().recreate().get();
        assertEquals(View.VISIBLE, shown(turned, R.id.high_priority_section));
    }
}
