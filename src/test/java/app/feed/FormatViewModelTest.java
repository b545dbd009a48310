/*
 * Robolectric tests for FormatViewModel.requestFormat against a local LmsServer. The call fetches
 * /stream/wall.php with type=getFormat and the format id. It posts one StreamPost that carries the
 * id and header passed in and the parsed posts as its list. On a server error it posts null
 * instead. setUp stores user, token and academy 7 in prefs, clears the session cache and records
 * each emission, so the tests can count them.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.stream.StreamPost;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class FormatViewModelTest {

    static final String WALL = "/stream/wall.php";

    private final LmsServer lms = new LmsServer();
    private FormatViewModel model;
    private final List<StreamPost> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
        // Cleared after the prefs are written, so cached session data from an earlier test is not
        // reused.
        Application_Pelviria.getInstance().clearSessionCache();
        model = new FormatViewModel(RuntimeEnvironment.getApplication());
        // Null emissions are recorded too, which the failure test depends on.
        model.getResults().observeForever(results::add);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void aFormatLoadsItsPosts() throws Exception {
        lms.answer(WALL, "{\"data\":[{\"postId\":11,\"title\":\"Pier opens\",\"user\":\"Ana Ruiz\"},{\"postId\":12,\"title\":\"New crane\"}]}");
        model.requestFormat(5, "Harbor news");
        // Exactly one emission is expected per request.
        LmsServer.await(() -> results.size() == 1);

        StreamPost post = results.get(0);
        // Id 5 and header "Harbor news" come from the requestFormat arguments, not from the
        // response body.
        assertEquals(5, post.getId());
        assertEquals("Harbor news", post.getHeader());
        assertEquals(2, post.getPostList().size());
        assertEquals("Pier opens", ((FeedPost) post.getPostList().get(0)).getTitle());
        // The user field of each post is carried through into FeedPost.
        assertEquals("Ana Ruiz", ((FeedPost) post.getPostList().get(0)).getUser());
        HttpUrl url = lms.last(WALL).getRequestUrl();
        assertEquals("getFormat", url.queryParameter("type"));
        assertEquals("5", url.queryParameter("formatId"));
    }

    @Test
    public void aFailedLoadPostsNothingToShow() throws Exception {
        // A 500 status with an HTML body simulates a failed load.
        lms.answer(WALL, 500, "<html>Internal error</html>");
        model.requestFormat(6, "Safety");
        LmsServer.await(() -> results.size() == 1);
        // The failure still produces one emission, and that value is null.
        assertNull(results.get(0));
        // The request still carried format id 6 even though it failed.
        assertEquals("6", lms.last(WALL).getRequestUrl().queryParameter("formatId"));
    }
}
