/*
 * Robolectric tests of the category browser that the toolbar host activity carries under
 * CategoryBrowserFragment.TAG. setUp stores an academy and a token, clears the session cache and
 * launches the host, then takes the browser from the fragment manager. Each test adds a Screen
 * fragment, either calling openLibrary or relying on the screen's title ("my-goals",
 * "coaching_topics") to start a load. It then answers the matching endpoint and checks the request
 * parameters, the rows shown and what a pick writes back to the Screen. The helpers read the
 * visible rows, click a row by adapter position and read a recorded request's form body.
 */
package categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ToolbarHost;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CategoryBrowserTest {

    /**
     * Academy id 7 is what the requests must carry, as acad_id, as acadId and in the topics path.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"mainColor\":\"#1F5FAF\",\"myTopicsEnabled\":true},\"academiesList\":[]}";
    /**
     * The library and skills loads share this path; the skills test also answers it with ?offset=2
     * for the second page.
     */
    static final String CATEGORIES = "/categorization/ajax/get_categories.php";

    private final LmsServer lms = new LmsServer();
    private ToolbarHost host;
    private CategoryBrowserFragment browser;

    /** A screen of the app as the host shows it: its title names the drawer's section. */
    public static class Screen extends CategoryFragment {
        /**
         * Empty by default; the library tests pass "" and open the library through openLibrary
         * instead.
         */
        String title = "";

        @Override
        public String getTitle() {
            return title;
        }
    }

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES)
                .putString("jwttoken", "t1").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        host = Robolectric.buildActivity(ToolbarHost.class).setup().get();
        // The host adds the browser on setup, so it is fetched by its tag rather than created
        // here.
        browser = (CategoryBrowserFragment) host.getSupportFragmentManager().findFragmentByTag(CategoryBrowserFragment.TAG);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private Screen show(String title) {
        Screen screen = new Screen();
        screen.title = title;
        // commitNow attaches the screen at once, before the test calls the browser with it or
        // waits on its load.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, screen).commitNow();
        return screen;
    }

    /** The texts of a list's rows, after a layout pass. */
    private List<String> rows(int list, int textId) {
        // Idling for 50 ms lets the posted layout work run. Only attached children are read, so
        // rows laid out off screen are not counted, and a child without textId is skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView view = host.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * findViewHolderForAdapterPosition finds only laid-out rows, so it is called after rows or an
     * await has let the list lay out.
     */
    private void tap(int list, int position) {
        ((RecyclerView) host.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * readUtf8 drains the body buffer, so each recorded request's form is read once.
     */
    private static String form(RecordedRequest request) {
        return request.getBody().readUtf8();
    }

    @Test
    public void libraryCategoriesLoadAndTheSkillsBlockPagesIn() throws Exception {
        // The library block has an "All" entry and Design with a subcategory; the skills block has
        // no categories yet but "more": true.
        lms.answer(CATEGORIES, "{\"data\":{\"blocks\":["
                + "{\"id\":1,\"type\":\"library\",\"title\":\"Library\",\"categories\":{\"more\":false,\"data\":["
                + "{\"id\":0,\"name\":\"All\"},{\"id\":3,\"name\":\"Design\",\"key\":\"design\",\"subCategories\":[{\"id\":4,\"name\":\"Posters\"}]}]}},"
                + "{\"id\":9,\"type\":\"skills\",\"title\":\"Skills\",\"multiSelect\":true,\"categories\":{\"more\":true,\"data\":[]}}]}}");
        Screen screen = show("");
        // The language passed here comes back as the lang query parameter.
        browser.openLibrary("en", screen);
        LmsServer.await(() -> host.findViewById(R.id.categoryList).getVisibility() == View.VISIBLE);

        HttpUrl url = lms.last(CATEGORIES).getRequestUrl();
        assertEquals("7", url.queryParameter("acad_id"));
        assertEquals("library", url.queryParameter("type"));
        assertEquals("en", url.queryParameter("lang"));
        // The subcategory Posters is listed right after its parent Design, in one flat list.
        assertEquals(List.of("All", "Design", "Posters"), rows(R.id.categoryList, R.id.category_name));
        assertEquals("Library", ((TextView) host.findViewById(R.id.blockTitle)).getText().toString());

        // The Skills block has no categories yet: choosing it asks for its first page, and the
        // list asks for the next one while "more" holds.
        lms.answer(CATEGORIES, "{\"data\":{\"categories\":{\"more\":true,\"data\":[{\"id\":21,\"name\":\"Drawing\"},{\"id\":22,\"name\":\"Lettering\"}]}}}");
        // Offset 2 is the count of rows already loaded, Drawing and Lettering, so this reply
        // supplies the second and last page.
        lms.answer(CATEGORIES + "?offset=2", "{\"data\":{\"categories\":{\"more\":false,\"data\":[{\"id\":23,\"name\":\"Printing\"}]}}}");
        // Opening the header lists the blocks, and position 1 in that list is Skills.
        host.findViewById(R.id.blockHeader).performClick();
        assertEquals(List.of("Library", "Skills"), rows(R.id.blockList, R.id.block_name));
        tap(R.id.blockList, 1);
        LmsServer.await(() -> rows(R.id.categoryList, R.id.category_name).size() == 3);

        // Received index 0 is the library load, 1 is the first skills page and 2 is the second,
        // with the block id, the type and the page posted as form fields.
        String first = form(lms.received.get(1));
        assertTrue(first, first.contains("block_id=9") && first.contains("type=skillsMore") && first.contains("page=library") && first.contains("offset=0"));
        assertTrue(form(lms.received.get(2)).contains("offset=2"));
        assertEquals(List.of("Drawing", "Lettering", "Printing"), rows(R.id.categoryList, R.id.category_name));

        // Skills take several picks, committed with OK.
        tap(R.id.categoryList, 0);
        // Rows 0 and 2 are Drawing (21) and Printing (23); with multiSelect the picks wait for OK.
        tap(R.id.categoryList, 2);
        host.findViewById(R.id.okButton).performClick();
        // Several picks are named "Multiple Skills", and the key joins block-category pairs with
        // "_": 9-21 and 9-23 give "9-21_9-23".
        assertEquals("Multiple Skills", screen.getLibraryCategory().getName());
        assertEquals("9-21_9-23", screen.getCategoryBlock().getSelectionKey());
    }

    @Test
    public void goalPillarsOpenFromTheScreenAndAChosenPillarReachesIt() throws Exception {
        // The pillars come from their own endpoint, with an "All Pillars" entry of id -2 first.
        lms.answer("/mobile/goals.php?action=getPillars", "{\"data\":{\"blocks\":[{\"id\":1,\"type\":\"my-goals\",\"title\":\"My Goals\","
                + "\"categories\":{\"more\":false,\"data\":[{\"id\":-2,\"name\":\"All Pillars\"},{\"id\":5,\"name\":\"Growth\"},{\"id\":6,\"name\":\"Wellbeing\"}]}}]}}");
        // No openLibrary call here: showing a screen titled "my-goals" is enough for the pillars
        // to load.
        Screen screen = show("my-goals");
        LmsServer.await(() -> host.findViewById(R.id.categoryList).getVisibility() == View.VISIBLE);

        assertEquals("7", lms.last("/mobile/goals.php").getRequestUrl().queryParameter("acadId"));
        // For pillars the back button shows and the categories title is hidden.
        assertEquals(View.VISIBLE, host.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.categoriesTitle).getVisibility());
        assertEquals(List.of("All Pillars", "Growth", "Wellbeing"), rows(R.id.categoryList, R.id.category_name));

        // Row 1 is Growth (id 5); a single pick reaches the screen at once, without an OK press.
        tap(R.id.categoryList, 1);
        assertEquals(5, screen.getLibraryCategory().getId());
        assertEquals("My Goals", screen.getCategoryBlock().getTitle());
    }

    @Test
    public void coachingTopicsListTheAcademysAndMine() throws Exception {
        lms.answer("/api/v2/coaching/academies/7/topics", "{\"_embedded\":{\"topics\":[{\"id\":31,\"title\":\"Feedback\"},{\"id\":32,\"title\":\"Planning\"}]}}");
        show("coaching_topics");
        RecyclerView blocks = host.findViewById(R.id.blockList);
        LmsServer.await(() -> blocks.getAdapter() != null && blocks.getAdapter().getItemCount() == 2);

        // The first two requests carry type 1 and type 2, one for each of the two topic blocks
        // listed below.
        assertEquals("1", lms.received.get(0).getRequestUrl().queryParameter("type"));
        assertEquals("2", lms.received.get(1).getRequestUrl().queryParameter("type"));
        assertEquals("Topics", ((TextView) host.findViewById(R.id.categoriesTitle)).getText().toString());
        host.findViewById(R.id.blockHeader).performClick();
        assertEquals(List.of("Academy Topics", "My Topics"), rows(R.id.blockList, R.id.block_name));
        // "All Topics" and "Without Topic" come before the server's two topics.
        assertEquals(List.of("All Topics", "Without Topic", "Feedback", "Planning"), rows(R.id.categoryList, R.id.category_name));
    }

    @Test
    public void failedLoadShowsAnErrorAndNoList() throws Exception {
        // A 500 status with an empty body makes the load fail.
        lms.answer(CATEGORIES, 500, "");
        browser.openLibrary("en", show(""));
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.findViewById(R.id.categoryList).getVisibility());
        // After the failure the browser holds no categories for its first block.
        assertNull(browser.getFirstBlockCategories());
    }
}
