/*
 * Shares text into the URL share screen and picks the single academy. A link must be sent to the
 * server for fetching and then handed to the save screen, while text that is not a link is refused
 * without any request. setUp starts the server and writes prefs with user 42 and academy 7 (Harbor
 * Academy), and share() builds the text/plain ACTION_SEND intent that both tests use.
 */
package core.pelviria.content_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import core.pelviria.content_library.save.Activity_Save;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ExternalShareTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("newAcademiesJson",
                "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"libraryEnabled\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static Intent share(Class<?> screen, String text) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void aSharedLinkIsFetchedAndOpensTheSaveScreen() throws Exception {
        // The fetch reply gives a url without the shared query string, one image and one category,
        // and these are what the save intent must carry.
        lms.answer("/mobile/library.php?action=fetchUrl", "{\"info\":{\"fetch\":{\"url\":\"https://example.org/post\","
                + "\"title\":\"Safe lifting\",\"description\":\"Five rules\",\"images\":[\"https://example.org/a.png\"]}},"
                + "\"categories\":[{\"id\":3,\"name\":\"Safety\"}]}");
        Activity_ExternalShareUrl screen = Robolectric.buildActivity(Activity_ExternalShareUrl.class,
                share(Activity_ExternalShareUrl.class, "https://example.org/post?id=1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView academies = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.fragmentContainer)).getChildAt(0);
        // The row text is the academy name from the prefs JSON.
        assertEquals("Harbor Academy", ((TextView) academies.getChildAt(0)).getText().toString());
        academies.performItemClick(academies.getChildAt(0), 0, 0);
        // The test waits for the screen to finish before reading the request and the started save
        // screen.
        LmsServer.await(screen::isFinishing);

        HttpUrl url = lms.last("/mobile/library.php").getRequestUrl();
        // The shared link keeps its own ?id=1 inside the single url value, so it has to be encoded
        // into the query rather than appended raw.
        assertEquals("https://example.org/post?id=1", url.queryParameter("url"));
        assertEquals("7", url.queryParameter("acadId"));
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Save.class.getName(), save.getComponent().getClassName());
        assertEquals("Safe lifting", save.getStringExtra("title"));
        assertEquals("https://example.org/post", save.getStringExtra("url"));
        assertEquals(List.of("https://example.org/a.png"), save.getSerializableExtra("images"));
        // categories holds the single entry of the reply's categories array.
        assertEquals(1, ((List<?>) save.getSerializableExtra("categories")).size());
    }

    @Test
    public void sharedTextThatIsNoLinkIsRefused() throws Exception {
        Activity_ExternalShareUrl screen = Robolectric.buildActivity(Activity_ExternalShareUrl.class,
                share(Activity_ExternalShareUrl.class, "see the post on safe lifting")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView academies = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.fragmentContainer)).getChildAt(0);
        academies.performItemClick(academies.getChildAt(0), 0, 0);
        TextView message = screen.findViewById(R.id.messageText);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Invalid URL", message.getText().toString());
        // After 1500 ms of main looper time the screen has finished, and no request reached the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
        assertTrue(lms.received.isEmpty());
    }
}
