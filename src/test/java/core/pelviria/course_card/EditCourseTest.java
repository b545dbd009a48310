/*
 * Drives the course create and edit screens under Robolectric against an LmsServer that is started
 * before and stopped after each test, answers the listed paths with fixed JSON and keeps the last
 * request per path. setUp stores a logged-in user and the academies in the preferences and
 * registers a receiver that collects the course broadcasts. open builds the screen and waits for
 * its "info" fragment. Each test then fills the form, goes through the category step with
 * pickCategories, and submits. It waits for the screen to finish, then checks the JSON body of the
 * last course_edit request, the broadcasts and, on create, the intent that opens the course card.
 */
package core.pelviria.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.course_card.Activity_CourseCard;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import shared.CourseEditResponse;

@RunWith(RobolectricTestRunner.class)
public class EditCourseTest {

    /**
     * Category block spliced into both info answers. Its only category carries compliance true,
     * which the create test expects to come back as complianceCourse 1, and the academy category
     * id 8 returns in the edit test's list broadcast.
     */
    static final String CATEGORIES = "\"categories\":[{\"id\":\"3\",\"name\":\"Safety\",\"compliance\":true}],"
            + "\"academyCategories\":[{\"id\":\"8\",\"name\":\"Onboarding\"}]";

    private final LmsServer lms = new LmsServer();
    /**
     * Filled by the receiver in the order the screen sends its broadcasts; tests read it by index,
     * so index 0 is always the first broadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The flag is static, so each test sets it explicitly before a screen is built.
        AppUtils.loggedOut = false;
        Context context = RuntimeEnvironment.getApplication();
        // The user id, token and academies are written before any activity is built, so the screen
        // finds them on its first load; the academies reuse CourseCardRequestsTest's data so both
        // test classes share one academy.
        AppUtils.getPrefs(context).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", CourseCardRequestsTest.ACADEMIES).apply();
        // Covers the three actions the tests assert on: insert-new after a create, and
        // update-course followed by update-course-list after an edit.
        IntentFilter filter = new IntentFilter("update-course-insert-new");
        filter.addAction("update-course");
        filter.addAction("update-course-list");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Activity_EditCourse open(Intent intent) throws Exception {
        Activity_EditCourse activity = Robolectric.buildActivity(Activity_EditCourse.class, intent).setup().get();
        // setup() only runs the lifecycle, and the info fragment is attached only after the info
        // answer arrives, so await polls until it is there before any view is touched.
        LmsServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("info") != null);
        return activity;
    }

    /** Presses the button, which first opens the category step, and picks the first of each list. */
    private void pickCategories(Activity_EditCourse activity) {
        activity.findViewById(R.id.submit_button).performClick();
        // The first press opens the category step instead of sending; idling the main looper lets
        // that step's lists be laid out, so item 0 of each can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) activity.findViewById(R.id.category_list)).performItemClick(0);
        shadowOf((ListView) activity.findViewById(R.id.academy_category_list)).performItemClick(0);
    }

    private static JSONObject sentJson(LmsServer lms) throws Exception {
        // clone() reads a copy of the recorded body, so the body stays readable if it is read
        // again.
        return new JSONObject(lms.last("/mobile/course_edit.php").getBody().clone().readUtf8());
    }

    @Test
    public void newCourseIsCreatedAndItsCardOpens() throws Exception {
        // The create flow needs three answers: the create info, the create call itself, and the
        // card fetched for the returned id 15 before the card opens.
        lms.answer("/mobile/course_edit.php?action=get_create_course_info", "{" + CATEGORIES + ",\"course\":{\"language\":\"en\"}}")
                .answer("/mobile/course_edit.php?action=create_course", "{\"id\":15,\"title\":\"Forklift Basics\"}")
                .answer("/mobile/course_card.php?action=get_course_card", "{\"courseId\":15,\"title\":\"Forklift Basics\","
                        + "\"imageUrl\":\"https://img.example/c15.png\",\"progress\":0,\"onDemand\":true,\"detailLevel\":1}");
        Activity_EditCourse activity = open(new Intent(RuntimeEnvironment.getApplication(), Activity_EditCourse.class));
        // The info request goes out while the screen opens, so its query can be checked before any
        // input.
        assertEquals("7", lms.last("/mobile/course_edit.php").getRequestUrl().queryParameter("acadId"));
        EditText title = activity.findViewById(R.id.course_title);
        Button submit = activity.findViewById(R.id.submit_button);

        // A title of two characters is refused before the category step.
        title.setText("Fo");
        submit.performClick();
        assertNotNull(title.getError());
        // The missing categories fragment shows that validation stopped this press before the
        // category step.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("categories"));

        title.setText("Forklift Basics");
        ((EditText) activity.findViewById(R.id.course_description)).setText("Safe driving");
        pickCategories(activity);
        // Once categories are picked, the same button reads Create Course and the next press sends
        // the form.
        assertEquals("Create Course", submit.getText().toString());
        submit.performClick();
        // The screen finishes after sending, so waiting on isFinishing ensures the recorded body
        // is the create request.
        LmsServer.await(activity::isFinishing);

        JSONObject sent = sentJson(lms);
        assertEquals("Forklift Basics", sent.getString("title"));
        assertEquals("Safe driving", sent.getString("description"));
        assertEquals(3, sent.getJSONObject("category").getInt("id"));
        assertEquals("Onboarding", sent.getJSONObject("academyCategory").getString("name"));
        assertEquals(7, sent.getInt("academyId"));
        assertEquals(1, sent.getInt("complianceCourse"));
        assertEquals(1, sent.getInt("copyright"));
        assertEquals("en", sent.getString("language"));
        // A new course is sent without an id; the edit test checks that an edit carries one.
        assertFalse(sent.has("id"));
        // The card is fetched with the id 15 from the create answer, not from the form.
        assertEquals("15", lms.last("/mobile/course_card.php").getRequestUrl().queryParameter("courseId"));
        assertEquals("update-course-insert-new", broadcasts.get(0).getAction());
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), card.getComponent().getClassName());
        assertEquals(15, card.getIntExtra("courseId", 0));
        assertEquals("Forklift Basics", card.getStringExtra("courseTitle"));
        assertEquals(4, card.getIntExtra("mode", 0));
    }

    @Test
    public void editedCourseIsSavedAndTheListsAreTold() throws Exception {
        lms.answer("/mobile/course_edit.php?action=get_course_editing_info", "{" + CATEGORIES + ",\"course\":{\"title\":\"Forklift Basics\","
                        + "\"description\":\"Safe driving\",\"copyright\":2,\"licencelink\":\"https://licences.example/cc-by\",\"expirationMonths\":12}}")
                .answer("/mobile/course_edit.php?action=edit_course_info", "{\"id\":15,\"title\":\"Forklift Safety\","
                        + "\"category\":{\"id\":\"3\",\"name\":\"Safety\"},\"academyCategory\":{\"id\":\"8\",\"name\":\"Onboarding\"}}");
        // isCreate false with courseId 15 makes the screen ask for the editing info of that course
        // instead of the create info.
        Activity_EditCourse activity = open(new Intent(RuntimeEnvironment.getApplication(), Activity_EditCourse.class)
                .putExtra("isCreate", false).putExtra("courseId", 15));
        assertEquals("15", lms.last("/mobile/course_edit.php").getRequestUrl().queryParameter("courseId"));
        EditText title = activity.findViewById(R.id.course_title);
        // The title field is filled from the course in the info answer.
        assertEquals("Forklift Basics", title.getText().toString());

        title.setText("Forklift Safety");
        pickCategories(activity);
        activity.findViewById(R.id.submit_button).performClick();
        LmsServer.await(activity::isFinishing);

        JSONObject sent = sentJson(lms);
        assertEquals(15, sent.getInt("id"));
        assertEquals("Forklift Safety", sent.getString("title"));
        assertEquals(2, sent.getInt("copyright"));
        assertEquals(4, sent.getInt("licence"));
        assertEquals("https://licences.example/cc-by", sent.getString("licencelink"));
        assertEquals(12, sent.getInt("expirationMonths"));
        // The first broadcast carries the edit answer as a Serializable CourseEditResponse; only
        // its id is checked, not its action.
        assertEquals(15, ((CourseEditResponse) broadcasts.get(0).getSerializableExtra("course")).getId());
        // The list update comes second and carries the saved title and the picked category and
        // academy category.
        Intent list = broadcasts.get(1);
        assertEquals("update-course-list", list.getAction());
        assertEquals("Forklift Safety", list.getStringExtra("courseTitle"));
        assertEquals("Safety", list.getStringExtra("categoryName"));
        assertEquals("8", list.getStringExtra("academyCategoryId"));
    }
}
