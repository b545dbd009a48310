/*
 * Drives the curriculum card screen in Robolectric against a local stub LMS server and checks what
 * the screen shows and which forms it posts. Each test primes the curriculum.php reply, then opens
 * the card for curriculum 12 and invitation 5 through open, which waits until the loading spinner
 * is hidden. Later steps re-prime the reply before each click, so the next request gets the new
 * body. Form checks read a recorded request body as text and look for key=value substrings in it.
 */
package core.pelviria.curricula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.profile.Activity_Profile;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class CurriculumDetailTest {

    /**
     * Endpoint for the card's detail, step, enrol, drop-out and certificate requests in these
     * tests.
     */
    static final String CURRICULUM = "/mobile/curriculum.php";

    private final LmsServer lms = new LmsServer();
    private ActivityController<Activity_CurriculumCardNew> controller;
    private Activity_CurriculumCardNew card;

    @Before
    public void setUp() throws Exception {
        lms.start();
        // Static flag shared by every test in the JVM, so it is reset each time rather than left
        // as an earlier test set it.
        AppUtils.loggedOut = false;
        // Supplies the user id, token and current academy (id 7, with profile viewing allowed)
        // that the requests and the instructor click rely on. The date_format pattern is the form
        // the due date is expected in below, with the time part dropped.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"canViewProfiles\":true}}")
                .putInt("date_format_code", 1).putString("date_format", "yyyy-MM-dd").apply();
        // Clears cached session data, so the academy just written is read fresh instead of from a
        // cache left by an earlier test.
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        // The controller stays null when a test fails before open. The activity goes through
        // pause, stop and destroy in lifecycle order before the server it talks to is stopped.
        if (controller != null) controller.pause().stop().destroy();
        lms.stop();
    }

    /** Opens curriculum 12 (invited, invitation 5) as an email link or event card does, once its details arrived. */
    private void open(String details) throws Exception {
        // Must be primed before the activity is built, because setup() runs onCreate, which fires
        // the details request.
        lms.answer(CURRICULUM, details);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CurriculumCardNew.class).putExtra("id", 12L).putExtra("invId", 5L);
        controller = Robolectric.buildActivity(Activity_CurriculumCardNew.class, intent).setup();
        card = controller.get();
        // The spinner is checked for null first; once it is GONE, the details reply has been
        // handled and the views hold its data.
        LmsServer.await(() -> card.findViewById(R.id.loadingProgress) != null && card.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The form the last curriculum.php request sent. */
    private String form() {
        // Cloning leaves the recorded Okio body unread, so later calls can read the same request
        // again.
        return lms.last(CURRICULUM).getBody().clone().readUtf8();
    }

    @Test
    public void detailsShowProgressDueDateInstructorsAndDownloadACertificate() throws Exception {
        // The receiver is registered before open, so the progress broadcast sent when the details
        // arrive is captured.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("updateCurriculaProgress"));
        open("{\"status\":200,\"data\":{\"progressInfo\":{\"progress\":40,\"totalTimeString\":\"2:10:00\",\"totalCompletions\":1},"
                + "\"enrolled\":true,\"dueDate\":\"2025-03-31 12:00:00\",\"author\":{\"id\":3,\"name\":\"Ann Lee\"},"
                + "\"instructors\":[{\"id\":9,\"name\":\"Ben Ode\"}],\"hasCertificates\":true,\"coursesCount\":4,\"category\":\"Safety\"}}");

        // The first recorded request is the details fetch, whereas form() would return the most
        // recent one.
        String form = lms.received.get(0).getBody().clone().readUtf8();
        assertTrue(form, form.contains("action=get_details") && form.contains("curriculumId=12") && form.contains("invId=5") && form.contains("acadId=7"));
        assertEquals("40%", text(R.id.progressPercent));
        assertTrue(shown(R.id.dueDateLayout));
        assertEquals("2025-03-31", text(R.id.dueDateValue));
        assertEquals("2:10:00", text(R.id.timeSpentValue));
        assertEquals("4", text(R.id.coursesValue));
        assertEquals("Safety", text(R.id.categoryValue));
        // The details say the user is already enrolled, so the enrol card is hidden.
        assertFalse(shown(R.id.enrollCard));
        // The broadcast carries the curriculum id as an int extra and the progress from
        // progressInfo as a float.
        assertEquals(12, broadcasts.get(0).getIntExtra("curriculumId", 0));
        assertEquals(40f, broadcasts.get(0).getFloatExtra("curriculumProgress", 0), 0);

        // An instructor opens their profile.
        RecyclerView instructors = card.findViewById(R.id.instructorsList);
        // Measuring and laying out the list by hand makes it bind its rows, so getChildAt(0)
        // returns the single instructor row.
        instructors.measure(0, 0);
        instructors.layout(0, 0, 400, 400);
        assertEquals("Ben Ode", ((TextView) instructors.getChildAt(0)).getText().toString());
        instructors.getChildAt(0).performClick();
        Intent profile = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_Profile.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the instructor's id (9) as userId.
        assertEquals(9, profile.getLongExtra("userId", 0));

        // The certificates dialog lists the user's certificates; the chosen one downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Re-primed so the certificate request that the button sends receives a one-item list.
        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"certificates\":[{\"title\":\"Forklift 2024\",\"date\":\"2024-11-02 09:00:00\",\"url\":\"https://files.example/c1.pdf\"}]}}");
        ((Button) card.findViewById(R.id.certificatesButton)).performClick();
        // Waits for the newest dialog to hold exactly the one certificate from the reply.
        LmsServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount() == 1);
        assertTrue(form().contains("action=get_info"));
        ListView certificates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Forklift 2024", certificates.getAdapter().getItem(0));
        // The click uses a real row view built by the adapter for position 0.
        certificates.performItemClick(certificates.getAdapter().getView(0, null, certificates), 0, 0);
        DownloadManager downloads = (DownloadManager) card.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with the download manager is the chosen certificate's file.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://files.example/c1.pdf", shadowOf(request).getUri().toString());
        // The saved file is named after the date part of the certificate's date, without the time,
        // plus a .pdf extension.
        assertEquals("2024-11-02.pdf", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void stepsShowUnderTheDetailsAPageAtATime() throws Exception {
        // Replies are primed per step page: offsets 0 and 2 each give two sections, and any other
        // get_steps request gets an empty list.
        lms.answer(CURRICULUM + "?action=get_steps&offset=0", "{\"status\":200,\"data\":{\"progress\":50,\"sections\":["
                        + "{\"title\":\"Forklift basics\",\"type\":\"Course\",\"progress\":100},"
                        + "{\"title\":\"Crane path\",\"type\":\"LearningPath\",\"locked\":true,\"progress\":30}]}}")
                .answer(CURRICULUM + "?action=get_steps&offset=2", "{\"status\":200,\"data\":{\"sections\":["
                        + "{\"title\":\"Safety refresher\",\"type\":\"Course\"},{\"title\":\"Rigging\",\"type\":\"Course\"}]}}")
                .answer(CURRICULUM + "?action=get_steps", "{\"status\":200,\"data\":{\"sections\":[]}}");
        // These details carry no progressInfo, so any percentage shown later must come from the
        // steps reply.
        open("{\"status\":200,\"data\":{\"enrolled\":true,\"author\":{\"id\":3}}}");
        RecyclerView list = card.findViewById(R.id.stepsList);
        // Waits for three step requests and four rows both in the adapter and laid out, which is
        // two pages of two sections each.
        LmsServer.await(() -> steps().size() == 3 && list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);

        assertEquals("Course", ((TextView) list.getChildAt(0).findViewById(R.id.type_label)).getText().toString());
        assertEquals("Forklift basics", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        // The LearningPath type is expected to show as the label "Learning path".
        assertEquals("Learning path", ((TextView) list.getChildAt(1).findViewById(R.id.type_label)).getText().toString());
        assertEquals("Rigging", ((TextView) list.getChildAt(3).findViewById(R.id.title_text)).getText().toString());
        // The 50 comes from the first steps page, since the details gave no progress.
        assertEquals("50%", text(R.id.progressPercent));
        // The second page follows the last step of the first; the empty third one ends the paging.
        String second = steps().get(1);
        // The second page's form reports the last step of page one: it was locked and at 30
        // progress.
        assertTrue(second, second.contains("curriculumId=12") && second.contains("invId=5") && second.contains("lastBlocked=true") && second.contains("lastProgress=30"));
        // The third request starts at offset 4, which is two pages of two sections.
        assertTrue(steps().get(2), steps().get(2).contains("offset=4"));
        // After pending main-thread work runs, the count is still four, so the empty third page
        // added no rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** The forms of the get_steps requests sent so far. */
    private List<String> steps() {
        // Collects, in the order received, the bodies of the recorded requests that are step-page
        // requests.
        List<String> forms = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest request : lms.received) {
            String form = request.getBody().clone().readUtf8();
            if (form.contains("action=get_steps")) forms.add(form);
        }
        return forms;
    }

    @Test
    public void enrolThenDropOut() throws Exception {
        // Not enrolled, so the enrol card must show. canDropOut lets the same screen drop out
        // later.
        open("{\"status\":200,\"data\":{\"enrolled\":false,\"canDropOut\":true,\"author\":{\"id\":3,\"name\":\"Ann Lee\"}}}");
        Button enroll = card.findViewById(R.id.enrollButton);
        assertTrue(shown(R.id.enrollCard));
        assertEquals("Enroll", enroll.getText().toString());

        lms.answer(CURRICULUM, "{\"status\":200}");
        enroll.performClick();
        // The button is disabled while the enrol request is in flight, and waiting for it to
        // re-enable marks the reply as handled.
        assertFalse(enroll.isEnabled());
        LmsServer.await(enroll::isEnabled);
        String form = form();
        // The enrol form names the curriculum as tpId rather than curriculumId.
        assertTrue(form, form.contains("action=enroll") && form.contains("tpId=12") && form.contains("invId=5"));
        // With no toast shown, the 200 reply was taken as success.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // This reply gives the status as a string; the toast check below expects it to be treated
        // as success too.
        lms.answer(CURRICULUM, "{\"status\":\"200\"}");
        View dropOut = card.findViewById(R.id.dropOutButtonLayout);
        dropOut.performClick();
        // The spinner shows at once on click and is expected to be hidden again once the reply is
        // handled.
        assertTrue(shown(R.id.loadingProgress));
        LmsServer.await(dropOut::isEnabled);
        form = form();
        assertTrue(form, form.contains("action=drop_out") && form.contains("tpId=12") && form.contains("invId=5"));
        assertFalse(shown(R.id.loadingProgress));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedEnrolmentAndMissingDetailsShowAnError() throws Exception {
        open("{\"status\":200,\"data\":{\"enrolled\":false,\"author\":{\"id\":3}}}");
        // A 403 with its own message is expected to produce the generic error toast rather than
        // the server's text.
        lms.answer(CURRICULUM, "{\"status\":403,\"message\":\"Enrollment is closed\"}");
        Button enroll = card.findViewById(R.id.enrollButton);
        enroll.performClick();
        LmsServer.await(enroll::isEnabled);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // A curriculum the server does not find leaves the empty state.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        // The details reply reports 404, so the card shows its empty state and hides the content
        // instead of rendering data.
        open("{\"status\":404,\"message\":\"Not found\"}");
        assertTrue(shown(R.id.emptyLayout));
        assertEquals("No data to show", text(R.id.emptyText));
        assertFalse(shown(R.id.contentLayout));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
