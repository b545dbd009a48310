/*
 * Robolectric tests that drive CurriculumListViewModel against a local LmsServer and check the
 * requests it sends and the lists it posts. setUp starts the server and stores user 42, a token
 * and academy 7 in prefs. It then clears the session cache and builds a fresh model whose results
 * LiveData appends every emitted list to results. titles() reads only the newest emission, so each
 * assertion sees what the model posted last. The tests cover paging through server "next" links,
 * the query parameters built from search arguments, progress mapping and the empty state.
 */
package app.curriculum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class CurriculumListTest {

    /**
     * Academy 7 in this path is the id stored in newAcademiesJson in setUp, so the model is
     * expected to build the URL from the stored academy.
     */
    static final String CURRICULA = "/api/v2/academies/7/curricula";

    private final LmsServer lms = new LmsServer();
    private CurriculumListViewModel model;
    /**
     * Every list the model posted, oldest first; the tests only inspect the last entry.
     */
    private final List<List<Curriculum>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
        // Cleared after the prefs are written, so cached session data from an earlier test is not
        // used in place of the academy stored here.
        Application_Pelviria.getInstance().clearSessionCache();
        model = new CurriculumListViewModel(RuntimeEnvironment.getApplication());
        // observeForever is used because the test has no lifecycle owner; without an active
        // observer LiveData would not deliver values.
        model.getResults().observeForever(list -> results.add((List<Curriculum>) list));
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads the last emission, so at least one list must already have been posted; on an empty
        // results list get(-1) throws.
        for (Curriculum curriculum : results.get(results.size() - 1)) titles.add(curriculum.getTitle());
        return titles;
    }

    @Test
    public void searchPagesThroughTheAcademysCurricula() throws Exception {
        lms.answer(CURRICULA, "{\"_embedded\":{\"curricula\":[{\"id\":1,\"title\":\"Forklift basics\",\"progressInfo\":{\"progress\":40}},"
                + "{\"id\":2,\"title\":\"Forklift advanced\",\"progressInfo\":{\"progress\":10,\"complete_by_admin\":2}}]},\"_links\":{\"next\":{\"href\":\"x\"}}}");
        HashMap<String, String> filters = new HashMap<>();
        filters.put("sortBy", "title");
        // The assertions below show how the positional arguments map to the URL: offset 0, limit
        // 10, search "forklift" and categoryId 3, with the filters map adding sortBy=title.
        model.search(42, true, 0, "forklift", 0, 10, 3, "", filters);
        LmsServer.await(() -> lms.received.size() == 1 && titles().size() == 2);

        assertEquals(List.of("Forklift basics", "Forklift advanced"), titles());
        // The second curriculum reports progress 10 but has complete_by_admin set, and it is
        // expected to read back as 100.
        assertEquals(100, results.get(results.size() - 1).get(1).getProgress(), 0);
        HttpUrl url = lms.last(CURRICULA).getRequestUrl();
        assertEquals("0", url.queryParameter("offset"));
        assertEquals("10", url.queryParameter("limit"));
        assertEquals("forklift", url.queryParameter("search"));
        assertEquals("3", url.queryParameter("categoryId"));
        assertEquals("title", url.queryParameter("sortBy"));
        assertEquals(false, model.getEmptyState().getValue());

        // The next page follows while the server links one; after the last page nothing more is asked.
        lms.answer(CURRICULA, "{\"_embedded\":{\"curricula\":[{\"id\":3,\"title\":\"Forklift refresher\"}]}}");
        // Second page at offset 10, requested because the first answer carried a _links.next
        // entry; the queued answer has no next link.
        model.search(42, true, 1, "forklift", 10, 10, 3, "", filters);
        LmsServer.await(() -> lms.received.size() == 2 && titles().equals(List.of("Forklift refresher")));
        assertEquals("10", lms.last(CURRICULA).getRequestUrl().queryParameter("offset"));
        // Third page at offset 20 after an answer without a next link. Draining the looper,
        // waiting briefly and draining again gives any request time to go out, and the count must
        // still be 2.
        model.search(42, true, 2, "forklift", 20, 10, 3, "", filters);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lms.received.size());
    }

    @Test
    public void anEmptySearchOrFirstPageShowsTheEmptyState() throws Exception {
        // Keeps the empty-state LiveData active while the test reads its value.
        model.getEmptyState().observeForever(empty -> { });
        // Blank search text with category 0 on the first page is expected to show the empty state
        // without any request reaching the server.
        model.search(42, true, 0, "", 0, 10, 0, "", new HashMap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, model.getEmptyState().getValue());
        assertTrue(lms.received.isEmpty());

        lms.answer(CURRICULA, "{\"_embedded\":{\"curricula\":[]}}");
        model.search(42, true, 0, "zeppelin", 0, 10, 0, "", new HashMap());
        // Waits for the request, an empty state of true and loading no longer true, so the empty
        // list came from a finished response.
        LmsServer.await(() -> lms.received.size() == 1 && Boolean.TRUE.equals(model.getEmptyState().getValue())
                && !Boolean.TRUE.equals(model.getLoadingState().getValue()));
        assertTrue(titles().isEmpty());
    }
}
