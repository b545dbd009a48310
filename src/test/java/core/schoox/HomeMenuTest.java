/*
 * Signs in through Start.signIn against a scripted LmsServer, checks that the toolbar's Events
 * item shows the title from the translations in the academies reply, follows that item into the
 * events screen, and checks the event list and the query of the first events request.
 */
package core.schoox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import miraro.pelviria.Start;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private final LmsServer lms = new LmsServer();

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void theMenuOpensTheEventList() throws Exception {
        // Replies are chained and start() comes last, so every path is answered from the first
        // request on. The translations map "Events" to "Agenda", which is the title checked in the
        // menu.
        lms.answer("/", "{\"token\":\"t1\",\"refresh_token\":\"r1\"}").answer("/api/v2/auth/me", "{\"id\":42}")
                .answer("/mobile/login.php?action=get_academies", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},"
                        + "\"academiesList\":[{\"id\":7,\"name\":\"Harbor Academy\"}],\"language_code\":\"fr_FR\",\"translations\":{\"Events\":\"Agenda\"}}")
                .answer("/library/ajax/v2/get_filters.php", "{\"filters\":[],\"selected\":{}}")
                .answer("/mobile/events.php?action=getEvents", "{\"events\":[{\"id\":31,\"type\":0,\"title\":\"Forklift basics\"}]}")
                .answer("/mobile/events.php?action=getEvents&offset=1", "{\"events\":[]}")
                .start();
        Activity home = Start.signIn("ann@example.com", "secret1");

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Agenda", toolbar.getMenu().findItem(R.id.home_events).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.home_events, 0);
        // Robolectric records the started intent without launching it, so the test builds the
        // events screen itself from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity events = Robolectric.buildActivity(Activity_Home.class, next).setup().get();

        RecyclerView list = events.findViewById(R.id.eventList);
        LmsServer.await(() -> list.getChildCount() == 1);
        assertEquals("Forklift basics", ((TextView) list.getChildAt(0).findViewById(R.id.eventTitle)).getText().toString());
        // The first request to the events path carries the user id 42 from the /auth/me reply and
        // starts at offset 0.
        HttpUrl first = lms.received.stream().filter(r -> r.getPath().startsWith("/mobile/events.php")).findFirst().get().getRequestUrl();
        assertEquals("42", first.queryParameter("userId"));
        assertEquals("0", first.queryParameter("offset"));
    }
}
