/*
 * Runs the global search screen, limited to courses, against a local stub server. setUp clears the
 * static search history and opens the screen with a courses-only search state. The type helper
 * enters text, sleeps past the one-second wall-clock delay the screen uses, and then advances the
 * main looper so the delayed search runs. One test checks the filter and search requests, the
 * bound result rows, and the course card opened from a result. The other checks that two letters
 * send no search and bring up the recent searches instead.
 */
package core.pelviria.globalSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.SearchHistory;
import core.schoox.course_card.Activity_CourseCard;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    private final LmsServer lms = new LmsServer();
    private Activity_GlobalSearch activity;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        // History is static, so it is cleared before each test; otherwise entries added by one
        // test would appear in another's recent list.
        SearchHistory.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GlobalSearch.class).putExtra("state",
                new GlobalSearchFragment.SearchState(0, 42, 0, new ArrayList<>(Arrays.asList("courses")), "courses"));
        activity = Robolectric.buildActivity(Activity_GlobalSearch.class, intent).setup().get();
        // Lets setup-time main-thread work settle before a test starts typing.
        idle(400);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the text and waits out the second that searches wait for (the app reads the wall clock). */
    private void type(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(text);
        Thread.sleep(1100);
        // Advancing the looper past the delay is what actually runs the search callback the screen
        // scheduled on the main thread.
        idle(1400);
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        // Forces a measure and layout pass so the list creates its child rows before getChildAt is
        // called; 1000 by 2000 is enough room for the few rows these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String row(int listId, int index, int textId) {
        return ((TextView) list(listId).getChildAt(index).findViewById(textId)).getText().toString();
    }

    @Test
    public void searchingCoursesShowsThemAndOpensTheChosenOne() throws Exception {
        // The langId of "2" from the filters reply is passed on as the langId parameter of the
        // search request.
        lms.answer("/library/ajax/v2/get_filters.php", "{\"selected\":{\"langId\":\"2\"}}");
        lms.answer("/mobile/search.php?action=search", "{\"courses\":[{\"id\":15,\"title\":\"Sales Basics\",\"imageUrl\":\"https://img.example/15.png\","
                + "\"progress\":40,\"coupon\":\"SPRING\"},{\"id\":16,\"title\":\"Sales Pro\",\"progress\":0}],\"hasMore\":false}");
        // An empty page at start=2 ends paging after the two courses.
        lms.answer("/mobile/search.php?action=search&start=2", "{\"courses\":[],\"hasMore\":false}");

        type("sales");
        LmsServer.await(() -> {
            // Each poll advances the looper so response callbacks can bind rows while the server
            // thread answers.
            idle(100);
            return list(R.id.search_results_list).getChildCount() == 2;
        });

        assertEquals("search_courses", lms.last("/library/ajax/v2/get_filters.php").getRequestUrl().queryParameter("type"));
        HttpUrl search = lms.last("/mobile/search.php").getRequestUrl();
        assertEquals("courses", search.queryParameter("type"));
        assertEquals("sales", search.queryParameter("q"));
        assertEquals("2", search.queryParameter("langId"));
        assertEquals("Sales Basics", row(R.id.search_results_list, 0, R.id.result_title));
        // Recent searches are hidden while results are on screen.
        assertEquals(View.GONE, activity.findViewById(R.id.recent_searches_layout).getVisibility());

        // The first result's id, title, progress and coupon from the JSON are expected to reach
        // the course card intent unchanged.
        list(R.id.search_results_list).getChildAt(0).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), card.getComponent().getClassName());
        assertEquals(15, card.getIntExtra("courseId", 0));
        assertEquals("Sales Basics", card.getStringExtra("courseTitle"));
        assertEquals(40, card.getIntExtra("progress", 0));
        assertEquals("SPRING", card.getStringExtra("coupon"));
        // Opening a result records its query, giving a history of exactly "sales".
        assertEquals(Arrays.asList("sales"), SearchHistory.getAll());
    }

    @Test
    public void twoLettersSendNoSearchAndShowTheRecentSearches() throws Exception {
        // Added in the order sales, then safety; the list is expected to show the newest first.
        SearchHistory.add("sales");
        SearchHistory.add("safety");

        type("sa");

        // A two-letter query is below the search threshold, so no search request is ever recorded.
        assertNull(lms.last("/mobile/search.php"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_searches_layout).getVisibility());
        assertEquals("safety", row(R.id.recent_searches_list, 0, R.id.recent_search_text));
        assertEquals("sales", row(R.id.recent_searches_list, 1, R.id.recent_search_text));
        // Tapping row 1 ("sales") copies it back into the search field.
        list(R.id.recent_searches_list).getChildAt(1).performClick();
        assertEquals("sales", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());

        activity.findViewById(R.id.clear_history_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_recent_searches_text).getVisibility());
        assertEquals("No recent searches", ((TextView) activity.findViewById(R.id.no_recent_searches_text)).getText().toString());
    }
}
