/*
 * Drives the admin panel for one user's course against a local test server. A bare host activity
 * shows the panel for course 15 and user 42. The test then sets the user's course on the host's
 * shared view model. Each test presses a panel button, answers the confirmation dialog tagged with
 * the action's number and reads the JSON body posted for that action. Each test also waits for the
 * callback the panel gives its host afterwards.
 */
package app.course.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.GregorianCalendar;

import core.pelviria.utils.AppUtils;
import courseuser.CourseUserViewModel;
import courseuser.UserCourse;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class CourseUserActionsTest {

    /**
     * Academy 7 here is the academyId the panel posts.
     */
    private static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}";
    private static final String MANAGE = "/academies/panel/organize/actions.php";
    /**
     * Calendar months count from 0, so month 2 is March: local midnight of 1 March 2030, in
     * seconds. It is shown as "Mar 1, 2030" and posted as "2030-03-01".
     */
    private static final long DUE = new GregorianCalendar(2030, 2, 1).getTimeInMillis() / 1000;

    private final LmsServer lms = new LmsServer();
    /** What the panel told its host. */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private CourseUserActionFragment panel;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", ACADEMIES).apply();
        // The host shows the panel and gives it the user's course.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Course 15 and user 42 come back as courseId, userId and sourceId in the request bodies.
        panel = CourseUserActionFragment.newInstance(15, 42, new CourseUserActionFragment.ActionListener() {
            @Override public void onRefresh() { told.add("refresh"); }
            @Override public void onDataChanged() { told.add("dataChanged"); }
            @Override public void onCompletionSaved() { told.add("completionSaved"); }
        });
        // commitNow attaches the panel at once, so requireView works in the tests.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "actions").commitNow();
        // The panel reads the user's course from the view model scoped to the host. Setting it
        // after attaching fills the panel's sections and enables its actions.
        new ViewModelProvider(host).get(CourseUserViewModel.class).userCourse.setValue(UserCourse.fromJson(new JSONObject(
                "{\"canMarkCompleted\":true,\"canRetake\":true,\"canChangeDueDate\":true,\"canEditCompletion\":true,\"canUnlock\":true,"
                        + "\"dueDate\":" + DUE + ",\"completionDate\":" + DUE + ",\"completionTime\":\"0:00:00\",\"completionTimeEditable\":true,"
                        + "\"messageEditable\":true}")));
        // Runs the main-looper work queued by the LiveData change and the fragment so the views
        // are up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private View view(int id) {
        return panel.requireView().findViewById(id);
    }

    /** Answers the confirmation that the action's button opened. */
    private AlertDialog confirmation(int action) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each confirmation is a child dialog fragment tagged with its action number: 1 complete,
        // 2 retake, 3 due date, 5 completion info, 6 unassign and 8 unlock.
        return (AlertDialog) ((DialogFragment) panel.getChildFragmentManager().findFragmentByTag(String.valueOf(action))).getDialog();
    }

    private JSONObject sent(String action) throws Exception {
        // Waits until a request with this action parameter arrives, then uses the last such
        // request.
        LmsServer.await(() -> lms.received.stream().anyMatch(r -> action.equals(r.getRequestUrl().queryParameter("action"))));
        // The body is cloned because reading a buffer drains it, which would leave it empty for a
        // later call.
        return new JSONObject(lms.received.stream().filter(r -> action.equals(r.getRequestUrl().queryParameter("action")))
                .reduce((a, b) -> b).get().getBody().clone().readUtf8());
    }

    @Test
    public void adminCompletesTheCourseAndMovesItsDueDate() throws Exception {
        lms.answer(MANAGE + "?action=saveUserCourseSettings", "{}");
        // A completion date is set, so the finished section shows and the action panel is hidden.
        assertEquals(View.VISIBLE, view(R.id.finishedSection).getVisibility());
        assertEquals(View.GONE, view(R.id.actionPanel).getVisibility());
        assertEquals("Mar 1, 2030", ((TextView) view(R.id.changeDueDate)).getText().toString());

        view(R.id.completeButton).performClick();
        AlertDialog complete = confirmation(1);
        assertEquals("Yes", complete.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject param = sent("saveUserCourseSettings");
        // The settings action's type tells the kind of change: 1 is completion by an admin, 3 a
        // due-date change.
        assertEquals(1, param.getInt("type"));
        assertEquals(15, param.getInt("courseId"));
        assertEquals(42, param.getInt("userId"));
        assertEquals(7, param.getInt("academyId"));
        assertTrue(param.getJSONObject("settings").getBoolean("complete_by_admin"));
        LmsServer.await(() -> told.contains("dataChanged"));

        // Clearing stops the next sent() call from matching the first save, since both use
        // saveUserCourseSettings.
        lms.received.clear();
        view(R.id.changeDueDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) panel.getChildFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Month 5 is June, so the field shows "Jun 20, 2030" and the body sends "2030-06-20".
        picker.updateDate(2030, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jun 20, 2030", ((TextView) view(R.id.changeDueDate)).getText().toString());
        view(R.id.saveDueDateButton).performClick();
        confirmation(3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        param = sent("saveUserCourseSettings");
        assertEquals(3, param.getInt("type"));
        assertEquals("2030-06-20", param.getJSONObject("settings").getString("dueDate"));
    }

    @Test
    public void completionInfoOfALockedCourseIsConfirmedThenSaved() throws Exception {
        // Saving completion info takes two requests. The first asks what the save would do, and
        // its message becomes confirmation 5. The second, sent to the employee dashboard path,
        // saves the data.
        lms.answer(MANAGE + "?action=calculateActionOnSetCompletionDateCourse", "{\"code\":1,\"message\":\"The course will be unlocked. Continue?\"}")
                .answer("/ajax/employeeDashboard/actions.php?action=saveUserCourseCompletionData", "{\"code\":200,\"message\":\"Completion info saved\"}");
        EditText time = (EditText) view(R.id.completionTime);
        Button save = (Button) view(R.id.saveCompletionButton);
        // Hours have one digit: a time of ten hours is refused and Save turns off.
        time.setText("10:05:30");
        assertFalse(save.isEnabled());
        // One hour digit fits the time format, so Save is enabled again.
        time.setText("1:05:30");
        assertTrue(save.isEnabled());
        ((EditText) view(R.id.externalId)).setText("EXT-9");
        ((EditText) view(R.id.message)).setText("Paper exam");

        save.performClick();
        // The completion date comes from DUE.
        assertEquals("2030-03-01", sent("calculateActionOnSetCompletionDateCourse").getString("completed_date"));
        // Confirmation 5 appears only after the first request's answer arrives, so the test waits
        // for its fragment.
        LmsServer.await(() -> panel.getChildFragmentManager().findFragmentByTag("5") != null);
        AlertDialog confirm = confirmation(5);
        assertEquals("The course will be unlocked. Continue?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject settings = sent("saveUserCourseCompletionData").getJSONObject("settings");
        assertEquals("EXT-9", settings.getString("external_id"));
        assertEquals("Paper exam", settings.getString("comment"));
        assertEquals("2030-03-01", settings.getString("completed_date"));
        assertEquals("1:05:30", settings.getString("completion_time"));

        // The server's "Completion info saved" message opens a new dialog. Pressing its button is
        // what tells the host.
        LmsServer.await(() -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Completion info saved", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LmsServer.await(() -> !told.isEmpty());
        // Exactly one callback is expected: completionSaved, with no dataChanged or refresh.
        assertEquals(List.of("completionSaved"), told);
    }

    @Test
    public void retakeUnassignAndUnlockAreSentAfterConfirmation() throws Exception {
        lms.answer(MANAGE + "?action=retakeCourse", "{}").answer(MANAGE + "?action=forceUnassign", "{}").answer(MANAGE + "?action=unlockCourse", "{}");
        view(R.id.remakeButton).performClick();
        confirmation(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject retake = sent("retakeCourse").getJSONObject("settings");
        // The retake keeps the course's due date from DUE and forces the retake.
        assertEquals("2030-03-01", retake.getString("oblige_to_retake_dueDate"));
        assertTrue(retake.getBoolean("force_retake"));
        LmsServer.await(() -> told.contains("dataChanged"));

        ((CheckBox) view(R.id.excludeCheckbox)).setChecked(true);
        view(R.id.unassignButton).performClick();
        confirmation(6).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject unassign = sent("forceUnassign");
        assertEquals("course", unassign.getString("type"));
        assertEquals(15, unassign.getInt("sourceId"));
        assertTrue(unassign.getBoolean("force_unassign_exclude"));
        // Unassigning tells the host to refresh rather than reporting changed data.
        LmsServer.await(() -> told.contains("refresh"));

        view(R.id.unlockButton).performClick();
        confirmation(8).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(42, sent("unlockCourse").getInt("userId"));
        // The unlock adds a third callback after dataChanged and refresh.
        LmsServer.await(() -> told.size() == 3);
    }
}
