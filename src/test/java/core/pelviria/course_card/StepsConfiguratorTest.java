/*
 * Tests the steps configurator screen for course 15 against an LmsServer. The screen loads the
 * configuration with a getConfigurator post, lists each step, mirrors the general flags in check
 * boxes, and saves edits with saveConfiguratorV2. Bodies are form-encoded, so form() re-parses the
 * last body as a URL query to read fields such as cid and steps[0][id]. The view model's LiveData
 * are static, so setUp clears them before each screen opens.
 */
package core.pelviria.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.course.CoursePanelViewModel;
import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class StepsConfiguratorTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1").apply();
        // The view model's LiveData are static: start each test without earlier values.
        CoursePanelViewModel.configurator.setValue(null);
        CoursePanelViewModel.loading.setValue(null);
        CoursePanelViewModel.lastError.setValue(null);
        CoursePanelViewModel.saveStatus.setValue(null);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Activity_StepsConfigurator open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StepsConfigurator.class).putExtra("courseId", 15);
        return Robolectric.buildActivity(Activity_StepsConfigurator.class, intent).setup().get();
    }

    private static HttpUrl form(LmsServer lms) {
        // The host exists only so HttpUrl accepts the string, and clone() leaves the recorded body
        // readable for a later call, as the save test reads it twice.
        return HttpUrl.get("https://form.example/?" + lms.last("/course/panel/actions/actions.php").getBody().clone().readUtf8());
    }

    @Test
    public void stepsAreLoadedAndTheirConfigurationSaved() throws Exception {
        lms.answer("/course/panel/actions/actions.php?action=getConfigurator", "{\"data\":{\"general\":{\"sequence\":1,\"scheduler\":0},"
                        + "\"steps\":[{\"id\":12,\"type\":1,\"unlock_days\":3,\"title\":\"Welcome video\"},{\"id\":13,\"type\":2,\"unlock_days\":0,\"title\":\"Quiz\"}]}}")
                .answer("/course/panel/actions/actions.php?action=saveConfiguratorV2", "{\"status\":1}");
        Activity_StepsConfigurator activity = open();
        ListView steps = activity.findViewById(R.id.steps_list);
        // The adapter is set only after the configurator answer is handled, so a non-null adapter
        // marks loading as done.
        LmsServer.await(() -> steps.getAdapter() != null);
        assertEquals("15", form(lms).queryParameter("cid"));
        // A row joins the title and the unlock days with an en dash, so unlock_days 3 reads
        // "Welcome video – unlocks after 3 days".
        assertEquals("Welcome video \u2013 unlocks after 3 days", steps.getAdapter().getItem(0));
        assertTrue(((CheckBox) activity.findViewById(R.id.sequence_check)).isChecked());
        CheckBox scheduler = activity.findViewById(R.id.scheduler_check);
        assertFalse(scheduler.isChecked());

        scheduler.setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        // Saving reports through a toast, so waiting for "Saved" means the save answer was handled
        // and form() now reads the save body.
        LmsServer.await(() -> "Saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        HttpUrl sent = form(lms);
        assertEquals("15", sent.queryParameter("cid"));
        // Check boxes are sent as 1 or 0: sequence keeps the loaded 1, and scheduler becomes 1
        // after the tick.
        assertEquals("1", sent.queryParameter("general[sequence]"));
        assertEquals("1", sent.queryParameter("general[scheduler]"));
        // Steps are sent indexed in list order with their loaded id, type and unlock_days.
        assertEquals("12", sent.queryParameter("steps[0][id]"));
        assertEquals("3", sent.queryParameter("steps[0][unlock_days]"));
        assertEquals("2", sent.queryParameter("steps[1][type]"));
    }

    @Test
    public void configurationThatDoesNotLoadShowsAnError() throws Exception {
        // An HTML body cannot be parsed as JSON, which the screen treats as a failed load.
        lms.answer("/course/panel/actions/actions.php?action=getConfigurator", "<html>busy</html>");
        Activity_StepsConfigurator activity = open();
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // After a failed load no adapter is set, so the list stays empty.
        assertEquals(null, ((ListView) activity.findViewById(R.id.steps_list)).getAdapter());
    }
}
