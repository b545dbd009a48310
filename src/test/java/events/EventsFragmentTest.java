/*
 * Boots the home activity on its events screen and drives the event list through a LmsServer
 * serving filters and event pages. setUp waits until two events show, the offset 2 page request
 * has been made and the paging spinner is hidden, so each test starts from a settled list. Tests
 * read the latest events.php request through lastEventsRequest to see the query built after a
 * search or filter change. They use the Robolectric main looper and AsyncTask executor to control
 * when the delayed search and background loads run.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import core.pelviria.events.eventCard.Activity_EventCard;
import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.events.eventBundle.Activity_EventBundle;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    /**
     * Event 31 is type 0 with 3 seats; event 32 is type 1 with offers and attendance YES, so a tap
     * on each opens a different screen.
     */
    static final String EVENTS = "{\"events\":[{\"id\":31,\"type\":0,\"title\":\"Forklift basics\",\"startTimestamp\":1741165200,"
            + "\"availableSeats\":3,\"location\":\"Dock 4\"},{\"id\":32,\"type\":1,\"title\":\"Safety week\",\"subEventCount\":2,"
            + "\"offerCount\":2,\"attendingStatus\":\"YES\"}]}";

    private final LmsServer lms = new LmsServer();
    private Activity_Home home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        lms.start();
        // userid and jwttoken supply the request identity; the academy JSON is read by the screen
        // at startup.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"language_code\":\"en_US\"}").apply();
        AppUtils.loggedOut = false;
        // The filters answer selects status upcoming, which the first events request must carry;
        // answers are chained because answer returns the server.
        lms.answer("/library/ajax/v2/get_filters.php", "{\"filters\":[{\"key\":\"status\",\"title\":\"Status\",\"options\":["
                + "{\"id\":\"upcoming\",\"name\":\"Upcoming\"},{\"id\":\"past\",\"name\":\"Past\"}]}],\"selected\":{\"status\":\"upcoming\"}}")
                .answer("/mobile/events.php?action=getEvents", EVENTS)
                .answer("/mobile/events.php?action=getEvents&offset=2", "{\"events\":[]}");
        // initialScreen=events makes the home activity open straight on the events list.
        home = Robolectric.buildActivity(Activity_Home.class, new Intent().putExtra("initialScreen", "events")).setup().get();
        list = home.findViewById(R.id.eventList);
        // Two events fill the first page, so the next is asked for at offset 2; its empty answer
        // plus the hidden spinner mean loading has stopped.
        LmsServer.await(() -> list.getChildCount() == 2 && "2".equals(lastEventsRequest().queryParameter("offset"))
                && home.findViewById(R.id.pagingProgress).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Latest request to events.php whatever its query; the filters path differs, so it never
     * matches.
     */
    private HttpUrl lastEventsRequest() {
        return lms.last("/mobile/events.php").getRequestUrl();
    }

    @Test
    public void listShowsEventsAndSearchesAndFilters() throws Exception {
        // received keeps requests in arrival order, so the first events.php one is the initial
        // load.
        HttpUrl first = lms.received.stream().filter(r -> r.getPath().startsWith("/mobile/events.php")).findFirst().get().getRequestUrl();
        assertEquals("0", first.queryParameter("offset"));
        assertEquals("upcoming", first.queryParameter("status"));
        assertEquals("Forklift basics", text(0, R.id.eventTitle));
        assertEquals("3 Seats Available", text(0, R.id.eventSeats));
        assertEquals("Attending: Yes", text(1, R.id.eventAttending));
        assertEquals("2 Offers Available", text(1, R.id.eventOffers));
        RecyclerView chips = home.findViewById(R.id.suggestionList);
        assertEquals("Upcoming", ((TextView) chips.getChildAt(0).findViewById(R.id.sortText)).getText().toString());

        // Nothing matches the search or the filter.
        lms.answer("/mobile/events.php?action=getEvents", "{\"events\":[]}");
        ((EditText) home.findViewById(R.id.searchField)).setText("fork");
        // The search runs only after a delay posted to the main looper; idling one second lets it
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LmsServer.await(() -> "fork".equals(lastEventsRequest().queryParameter("keyword")));
        assertEquals("0", lastEventsRequest().queryParameter("offset"));
        assertEquals(0, list.getAdapter().getItemCount());

        // The filter dialog's options are found among its touchable views by label, then Past is
        // picked and Apply pressed.
        home.findViewById(R.id.filterButton).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton past = null;
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof RadioButton && "Past".equals(((RadioButton) v).getText().toString())) past = (RadioButton) v;
        }
        past.performClick();
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Apply".equals(((TextView) v).getText().toString())) v.performClick();
        }
        LmsServer.await(() -> "past".equals(lastEventsRequest().queryParameter("status")));
        LmsServer.await(() -> "Past".equals(((TextView) chips.getChildAt(0).findViewById(R.id.sortText)).getText().toString()));
        // With no events under the new filter, the empty-state button shows.
        LmsServer.await(() -> home.findViewById(R.id.emptyButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSearchShowsEachEventOfItsReplyOnce() throws Exception {
        lms.answer("/mobile/events.php?action=getEvents", "{\"events\":[{\"id\":33,\"type\":0,\"title\":\"Crane safety\"}]}");
        // The search's requests are held until the emptied list has laid out, so all of them go before any answer is in.
        List<Runnable> held = new ArrayList<>();
        // Background tasks are queued into held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((EditText) home.findViewById(R.id.searchField)).setText("crane");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The pool executor is restored before the held tasks run, so any tasks they start run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(Runnable::run);
        // Requests after the search, such as its next page, get an empty list, so only the search
        // reply adds rows.
        lms.answer("/mobile/events.php?action=getEvents", "{\"events\":[]}");
        // A non-zero offset shows the paging request that follows the search's first page has been
        // made.
        LmsServer.await(() -> "crane".equals(lastEventsRequest().queryParameter("keyword")) && !"0".equals(lastEventsRequest().queryParameter("offset"))
                && home.findViewById(R.id.pagingProgress).getVisibility() == View.GONE);
        // One item proves the single event in the reply was added only once.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEventOpensItsCardOrItsBundle() {
        // Row 0 is type 0, so its tap starts the event card with eventId and eventType.
        list.getChildAt(0).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_EventCard.class.getName(), card.getComponent().getClassName());
        assertEquals(31L, card.getLongExtra("eventId", 0));
        assertEquals(0, card.getIntExtra("eventType", -1));

        // Row 1 is type 1, which starts the bundle with master_id and type instead.
        list.getChildAt(1).performClick();
        Intent bundle = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_EventBundle.class.getName(), bundle.getComponent().getClassName());
        assertEquals(32L, bundle.getLongExtra("master_id", 0));
        assertEquals(1, bundle.getIntExtra("type", -1));
    }

    @Test
    public void registeringElsewhereUpdatesTheSeats() {
        // The event-register broadcast carries an event id and a new seat count; the list finds
        // event 31 and rebinds its seat label.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("event-register").putExtra("eventId", 31)
                .putExtra("event_seats", 2).putExtra("event_attendees", 9));
        // Local broadcasts are delivered through the main looper, so it is idled before the row is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("2 Seats Available", text(0, R.id.eventSeats));
    }
}
