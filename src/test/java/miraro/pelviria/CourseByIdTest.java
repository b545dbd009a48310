/*
 * Tests opening a course by id, either typed into CourseIdDialog or passed to the email
 * course-card screen. typeCourseId hosts the dialog in a bare FragmentActivity, types the text and
 * presses OK; the tests then read the started intent or the dialog's state. openCourse answers
 * course_card before starting Activity_EmailCourseCard for course 15, which either forwards to the
 * course card and finishes, or shows an "errorDialog" whose message errorMessage waits for. The
 * user is signed in as 42 through prefs in setUp.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.CourseIdDialog;
import core.pelviria.utils.AppUtils;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.emails.Activity_EmailCourseCard;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class CourseByIdTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // A user id and token make the screens treat the user as signed in; the academy list comes
        // from SignInTest.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", SignInTest.ACADEMIES).apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Shows the dialog in a host, types the text and presses OK. */
    private FragmentActivity typeCourseId(String text) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseIdDialog.newInstance().show(host.getSupportFragmentManager(), "courseId");
        // Idling lets the show transaction commit, so the dialog fragment can be found and
        // getDialog returns a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("courseId")).getDialog();
        ((EditText) dialog.findViewById(R.id.courseIdInput)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        return host;
    }

    private Activity_EmailCourseCard openCourse(String courseJson) throws Exception {
        // The answer is registered before the activity is built because setup() sends the request.
        lms.answer("/mobile/course_card.php?action=get_course_card", courseJson);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_EmailCourseCard.class)
                .putExtra("courseid", 15).putExtra("fromPush", false);
        return Robolectric.buildActivity(Activity_EmailCourseCard.class, intent).setup().get();
    }

    private String errorMessage(Activity_EmailCourseCard activity) throws Exception {
        // The error dialog is added only after the asynchronous answer, so this waits until the
        // fragment exists.
        LmsServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog")).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void typedNumberOpensTheCourseById() {
        FragmentActivity host = typeCourseId("15");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_EmailCourseCard.class.getName(), started.getComponent().getClassName());
        // The typed "15" arrives as an int extra, and fromPush is false so the default of true is
        // not what passes.
        assertEquals(15, started.getIntExtra("courseid", 0));
        assertFalse(started.getBooleanExtra("fromPush", true));
    }

    @Test
    public void textThatIsNotANumberIsRefusedInTheInput() {
        // "12a" does not parse as a number, so nothing starts; the dialog stays open with its
        // input replaced by a hint.
        FragmentActivity host = typeCourseId("12a");
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("courseId")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please type only the course id", ((EditText) dialog.findViewById(R.id.courseIdInput)).getText().toString());
    }

    @Test
    public void courseCardLoadsTheCourseAndOpensIt() throws Exception {
        Activity_EmailCourseCard activity = openCourse("{\"courseId\":15,\"courseAcademyId\":7,\"title\":\"Core Basics\","
                + "\"imageUrl\":\"https://img.example/c15.png\",\"progress\":40.5,\"onDemand\":false,\"open\":true,\"coupon\":\"SPRING\"}");
        // The screen finishes after it has forwarded, so finishing marks the end of the load.
        LmsServer.await(activity::isFinishing);

        HttpUrl sent = lms.last("/mobile/course_card.php").getRequestUrl();
        assertEquals("15", sent.queryParameter("courseId"));
        assertEquals("7", sent.queryParameter("acadId"));
        // The request carries version 2, alongside the course from the intent and academy 7 from
        // the stored academy.
        assertEquals("2", sent.queryParameter("version"));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), card.getComponent().getClassName());
        assertEquals(15, card.getIntExtra("courseId", 0));
        assertEquals(7L, card.getLongExtra("courseAcademyId", 0));
        assertEquals("Core Basics", card.getStringExtra("courseTitle"));
        // A progress of 40.5 arrives as the int 40; the fraction is dropped.
        assertEquals(40, card.getIntExtra("progress", 0));
        // With onDemand false and open true, the mode extra is 1.
        assertEquals(1, card.getIntExtra("mode", 0));
        assertEquals("SPRING", card.getStringExtra("coupon"));
    }

    @Test
    public void closedCourseWithoutEnrollmentAndDeletedCourseAreRefused() throws Exception {
        // A closed course with enrollmentId 0 is refused with the not-enrolled message and opens
        // nothing.
        Activity_EmailCourseCard closed = openCourse("{\"courseId\":15,\"open\":false,\"ownerId\":5,\"enrollmentId\":0}");
        assertEquals("You are not currently enrolled in this course", errorMessage(closed));
        assertNull(shadowOf(closed).getNextStartedActivity());

        // An answer whose error is "Course Not Found" gets the deleted-course message.
        Activity_EmailCourseCard deleted = openCourse("{\"error\":\"Course Not Found\"}");
        assertEquals("This course has been deleted by the instructor", errorMessage(deleted));
    }
}
