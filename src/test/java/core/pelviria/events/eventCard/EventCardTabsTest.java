/*
 * Each test opens the event card with one or two server tabs and works one of them. The polls tab
 * lists polls and opens one, the equivalencies tab lists equivalents and opens a course, and the
 * manage tab shows the allowed actions and opens the assign screen. Three tests cover QR
 * attendance through Activity_Scanner. They share startQrScan(), which loads the details and
 * manage tabs, waits until the card holds the attendance info, and returns the scan intent. Its
 * result is then fed back with receiveResult.
 */
package core.pelviria.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import core.pelviria.assignments.Activity_Assignments;
import core.pelviria.utils.AlertDialogFragment;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.polls.Activity_Poll;

import miraro.pelviria.R;

import poll.Poll;

@RunWith(RobolectricTestRunner.class)
public class EventCardTabsTest extends CardTestBase {

    @Test
    public void pollsTabListsThePollsAndOpensOne() throws Exception {
        // Two polls: the first open and unanswered with two question objects, the second answered
        // and closed.
        lms.answer("/mobile/polls.php?action=getEventPolls", "{\"data\":[{\"id\":5,\"title\":\"Venue feedback\",\"questions\":[{},{}],"
                + "\"answered\":false,\"open\":true},{\"id\":6,\"title\":\"Catering\",\"questions\":[{}],\"answered\":true,\"open\":false}]}");
        Activity_EventCard card = open("polls");
        RecyclerView polls = card.findViewById(R.id.polls_list);
        await(() -> polls.getChildCount() >= 2);

        assertEquals("Venue feedback", text(polls.getChildAt(0), R.id.poll_title));
        // The question count is the size of the questions array.
        assertEquals("2", text(polls.getChildAt(0), R.id.poll_question_count));
        // An unanswered poll shows Pending and an answered one Completed.
        assertEquals("Pending", text(polls.getChildAt(0), R.id.poll_status));
        assertEquals("Completed", text(polls.getChildAt(1), R.id.poll_status));
        // The exact query and its order: context ilt, and acadId 7 from the stored academy.
        assertEquals("action=getEventPolls&eventId=42&context=ilt&acadId=7", last("getEventPolls").getRequestUrl().encodedQuery());

        polls.getChildAt(0).performClick();
        Intent poll = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_Poll.class.getName(), poll.getComponent().getClassName());
        // The chosen poll goes to Activity_Poll as a Serializable extra with the id 5 of the
        // tapped row.
        assertEquals(5, ((Poll) poll.getSerializableExtra("poll")).getId());
    }

    @Test
    public void equivalenciesTabListsTheEquivalentsAndOpensACourse() throws Exception {
        // Status 0 with two items: a course with progress 40, and an event of category iltEvents.
        lms.answer("/academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard", "{\"status\":0,\"items\":["
                + "{\"id\":11,\"title\":\"Ladder Safety\",\"type\":\"Course\",\"isAvailable\":true,\"imageUrl\":\"ladder.png\",\"progress\":40},"
                + "{\"id\":12,\"title\":\"Fire Drill 2\",\"type\":\"Event\",\"category\":\"iltEvents\"}]}");
        Activity_EventCard card = open("equivalencies");
        RecyclerView list = card.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 2);

        assertEquals("Ladder Safety", text(list.getChildAt(0), R.id.equivalency_title));
        assertEquals("Fire Drill 2", text(list.getChildAt(1), R.id.equivalency_title));
        // The request sends a form body. The contains checks do not depend on field order, and the
        // form is passed as the failure message so a mismatch shows what was sent.
        String form = last("getEventEquivalentsForEventCard").getBody().readUtf8();
        assertTrue(form, form.contains("academyId=7") && form.contains("eventId=42") && form.contains("context=iltEvents"));

        list.getChildAt(0).performClick();
        Intent course = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), course.getComponent().getClassName());
        // The course extras are the first item's id, title and progress.
        assertEquals(11, course.getIntExtra("courseId", 0));
        assertEquals("Ladder Safety", course.getStringExtra("courseTitle"));
        assertEquals(40, course.getIntExtra("progress", 0));
    }

    @Test
    public void manageTabOffersTheAllowedActions() throws Exception {
        // No tab-specific reply is set; the manage tab relies on the flags in the basic info.
        Activity_EventCard card = open("manage");
        // Waits until the manage content is shown.
        await(() -> card.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);

        // Register and mark-attended follow the two flags that are true; unregister and waiting
        // list stay hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.registerLayout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.attendedLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.unregisterLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.waitingListLayout).getVisibility());
        assertEquals("Register Users", text(card, R.id.registerText));

        card.findViewById(R.id.registerLayout).performClick();
        Intent assign = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_Assignments.class.getName(), assign.getComponent().getClassName());
        // The assign screen gets the event id as a long, with type event_assign and action assing.
        assertEquals(42L, assign.getLongExtra("eventId", 0));
        assertEquals("event_assign", assign.getStringExtra("type"));
        assertEquals("assing", assign.getStringExtra("action"));
    }

    /** The card with details (QR: 135 minutes, passing score 80) and manage tabs, the scan started from manage. */
    Intent startQrScan() throws Exception {
        // QR info with a duration of 135 minutes and a passing score of 80; the buttons and label
        // objects are empty.
        lms.answer("/mobile/events.php?action=getDetailedInfo", "{\"event\":{\"buttons\":{\"buttons\":{},\"label\":{}},"
                + "\"qrCode\":{\"qrCodeInfo\":{\"duration\":135,\"passingScore\":80}}}}");
        // Camera permission is granted, so the scan can start without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_EventCard card = open("details", "manage");
        // Waits until the details tab has asked for its data.
        await(() -> last("getDetailedInfo") != null);
        // Switches to the manage tab, index 1 in the order passed to open().
        showTab(card, 1);
        await(() -> card.findViewById(R.id.attendedLayout).getVisibility() == View.VISIBLE);
        // The card keeps its own copy of the attendance (duration, passing score) from a second load.
        java.lang.reflect.Field attendance = Activity_EventCard.class.getDeclaredField("attendanceInfo");
        // Polls the private field until it is non-null, so the scan starts only after the card has
        // the duration and score. Reading by name ties the test to attendanceInfo; if that field
        // is renamed, getDeclaredField throws NoSuchFieldException.
        attendance.setAccessible(true);
        await(() -> {
            try {
                return attendance.get(card) != null;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so the access error is wrapped.
                throw new AssertionError(e);
            }
        });
        card.findViewById(R.id.markAttendedText).performClick();
        // The scan is started for a result; the caller hands this intent back through
        // receiveResult.
        return shadowOf(card).getNextStartedActivityForResult().intent;
    }

    String dialogMessage(String tag) {
        // Finds the dialog fragment by its tag; if no such fragment was added this is null and the
        // next line throws.
        AlertDialogFragment dialog = (AlertDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        // Reads the platform message view of the dialog.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void qrCodeMarksTheUserAsAttended() throws Exception {
        // The reply the card takes as a successful mark.
        lms.answer("/mobile/events.php?action=markAttendance", "{\"error\":\"Success\"}");
        Intent scan = startQrScan();
        Activity_EventCard card = controller.get();
        assertEquals(Activity_Scanner.class.getName(), scan.getComponent().getClassName());
        // The scanner is limited to QR codes.
        assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS));

        // The scanned URL names event 42, the card's own event, and user 7.
        shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://app.lms.example/qr?eventId=42&userId=7"));
        await(() -> card.getSupportFragmentManager().findFragmentByTag("qrCodeSuccess") != null);
        // 135 minutes is shown as 2 hours and 15 minutes: 135 / 60 = 2 and 135 % 60 = 15.
        assertEquals("Marked as attended for 2 hours and 15 minutes and got the passing score: 80%", dialogMessage("qrCodeSuccess"));
        String form = last("markAttendance").getBody().readUtf8();
        // The form carries the scanned user and event with the duration and score from the
        // attendance info.
        assertTrue(form, form.contains("userId=7") && form.contains("eventId=42") && form.contains("duration=135") && form.contains("passingScore=80"));
    }

    @Test
    public void qrCodeOfAnotherEventIsRejected() throws Exception {
        Intent scan = startQrScan();
        Activity_EventCard card = controller.get();

        // Event 99 does not match the card's event 42, so the card shows the invalid dialog.
        shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://app.lms.example/qr?eventId=99&userId=7"));
        await(() -> card.getSupportFragmentManager().findFragmentByTag("qrCodeInvalid") != null);
        assertEquals("Invalid QR Code", dialogMessage("qrCodeInvalid"));
        // No request with the markAttendance action was ever made.
        assertNull(last("markAttendance"));
    }

    @Test
    public void scannerUsesTheCameraWhileShown() throws Exception {
        Intent scan = startQrScan();

        // Registers a back-facing camera with id 0 so the scanner has one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<Activity_Scanner> scanner = Robolectric.buildActivity(Activity_Scanner.class, scan).setup();
        DecoratedBarcodeView barcodeView = scanner.get().findViewById(R.id.barcode_scanner);
        // The camera opens once the scanner is resumed.
        await(() -> !barcodeView.getBarcodeView().isCameraClosed());
        // Pausing the scanner closes the camera; the check runs right after, with no wait.
        scanner.pause();
        assertTrue(barcodeView.getBarcodeView().isCameraClosed());
        scanner.stop().destroy();
    }
}
