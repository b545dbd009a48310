/*
 * Robolectric tests against a local LmsServer. setUp starts it, stores a signed-in user 42 with
 * token t1 and academy 7 in preferences, and clears the session cache. The first test runs each
 * skills task through run and checks the parsed answers and the form, JSON body or query
 * parameters the server received. The second lays out a SkillListAdapter in a plain activity,
 * checks the member rows and checks that a photo tap starts the profile screen.
 */
package academy.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import core.pelviria.utils.AppUtils;
import core.schoox.profile.Activity_Profile;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import members.Member;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class AcademySkillsTest {

    /**
     * Several tasks call this path with different action queries, and body(TALENT) reads only the
     * latest request, so each check must follow its own task.
     */
    private static final String TALENT = "/talentManagement/ajax/actions.php";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // commit() writes synchronously, so these values are stored before the session cache is
        // cleared and any task runs.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"canViewProfiles\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Runs the task made for a callback; returns the JSON that onSuccess got. */
    private JSONObject run(java.util.function.Function<HttpHelper.ResponseCallback, HttpHelper.JsonCallbackTask> task) throws Exception {
        // A one-element array lets the callbacks set the reply. onError stores an empty object, so
        // the await condition also becomes true when a request fails.
        JSONObject[] reply = new JSONObject[1];
        task.apply(new HttpHelper.ResponseCallback() {
            public void onStart() { }
            public void onSuccess(JSONObject json) { reply[0] = json; }
            public void onError(String message) { reply[0] = new JSONObject(); }
        }).execute();
        // Waits until one of the callbacks has stored a reply.
        LmsServer.await(() -> reply[0] != null);
        return reply[0];
    }

    private String body(String path) {
        return lms.last(path).getBody().readUtf8();
    }

    @Test
    public void skillsAreAssignedAndFoundByGroupTypeAndCategory() throws Exception {
        lms.answer("/academies/panel/organize/actions.php?action=postAssign", "{}")
                .answer("/academies/panel/organize/actions.php?action=postUnAssign", "{}")
                .answer(TALENT + "?action=getGroups", "{\"data\":{\"groups\":{\"data\":[{\"id\":31}],\"more\":true}}}")
                .answer(TALENT + "?action=getGroupSkills", "{\"data\":{\"skills\":[{\"id\":5},{\"id\":6}]}}")
                .answer(TALENT + "?action=getSkillsToConnect", "{\"data\":{\"skills\":{\"data\":[{\"id\":9}],\"more\":false}}}")
                .answer("/api/v2/academies/7/skill-types", "{\"data\":[]}")
                .answer("/api/v2/academies/7/talent-skill-academy-categories", "{\"data\":[]}");
        ArrayList<Skill> skills = new ArrayList<>(Arrays.asList(new Skill(5), new Skill(6)));
        ArrayList<Member> members = new ArrayList<>(Arrays.asList(new Member(42, "Ann", null)));

        run(cb -> new AssignSkillsTask(7, skills, members, cb));
        String form = body("/academies/panel/organize/actions.php");
        // The form is URL-encoded: %5B%5D is [], so this checks items[]=5&items[]=6 in list order
        // and members[]=42 for the member's id.
        assertTrue(form, form.contains("academyId=7") && form.contains("type=skills") && form.contains("items%5B%5D=5&items%5B%5D=6")
                && form.contains("members%5B%5D=42"));
        run(cb -> new UnassignSkillsTask(7, skills, members, cb));
        assertTrue(body("/academies/panel/organize/actions.php").contains("type=unassign_skills"));

        // The 20 passed to GroupsTask must reach the server as offset in the JSON body (checked
        // below), and the canned more:true must come back as hasMore.
        GroupsPage groups = GroupsPage.parse(run(cb -> new GroupsTask(7, "kit", 20, cb)));
        assertEquals(31, ((Group) groups.getGroups().get(0)).getId());
        assertTrue(groups.hasMore());
        assertEquals(20, new JSONObject(body(TALENT)).getInt("offset"));
        SkillsResult groupSkills = SkillsResult.parse(run(cb -> new GroupSkillsTask(7, 31, cb)));
        assertEquals(2, groupSkills.getSkills().size());
        assertEquals(31, new JSONObject(body(TALENT)).getLong("groupId"));

        java.util.HashMap<String, String> filters = new java.util.HashMap<>();
        filters.put("sort", "ASC");
        filters.put("filter", "4");
        // The filters map must be translated, not sent as is: sort ASC becomes a sort object by
        // name ascending, and filter 4 becomes category_id "4".
        SkillsPage page = SkillsPage.parse(run(cb -> new SkillsToConnectTask(7, "", 0, 12, filters, cb)));
        assertEquals(9, ((Skill) page.getSkills().get(0)).getId());
        JSONObject sent = new JSONObject(body(TALENT));
        assertEquals("{\"by\":\"name\",\"asc\":true}", sent.getJSONObject("sort").toString());
        assertEquals("4", sent.getString("category_id"));

        run(cb -> new SkillTypesTask(7, "safe", cb));
        assertEquals("safe", lms.last("/api/v2/academies/7/skill-types").getRequestUrl().queryParameter("search"));
        // A non-empty next-page URL is requested as given, so its offset=20 reaches the server.
        // With an empty one, the search term is sent instead, and the last check shows "health &
        // safety" arriving intact after encoding.
        run(cb -> new SearchCategoriesTask(7, "", "/api/v2/academies/7/talent-skill-academy-categories?offset=20", cb));
        assertEquals("20", lms.last("/api/v2/academies/7/talent-skill-academy-categories").getRequestUrl().queryParameter("offset"));
        run(cb -> new SearchCategoriesTask(7, "health & safety", "", cb));
        assertEquals("health & safety", lms.last("/api/v2/academies/7/talent-skill-academy-categories").getRequestUrl().queryParameter("search"));
    }

    @Test
    public void memberRowsShowNameAndPhotoAndOpenTheProfile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        SkillListAdapter adapter = new SkillListAdapter();
        list.setAdapter(adapter);
        // Ann has an empty photo URL and Bo one under AppUtils.baseUrl, so rows are laid out with
        // both kinds of value.
        adapter.setItems(new ArrayList<>(Arrays.asList(new Member(42, "Ann Lee", ""), new Member(43, "Bo Chan", AppUtils.baseUrl + "bo.png"))));
        list.measure(0, 0);
        // A fixed measure and layout make the RecyclerView create its child views now, so
        // getChildAt can read them.
        list.layout(0, 0, 480, 800);

        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        assertEquals("Bo Chan", ((TextView) list.getChildAt(1).findViewById(R.id.member_name)).getText().toString());
        // Tapping the second row's photo must start Activity_Profile; shadowOf reads the recorded
        // intent rather than launching anything.
        list.getChildAt(1).findViewById(R.id.member_photo).performClick();
        assertEquals(Activity_Profile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
