/*
 * Shared setup for the event-card tests: it starts the local server and stores a signed-in session
 * in the app preferences. open() then shows the card of event 42 after setting a getBasicInfo
 * reply whose tab list comes from the caller. Subclasses set their tab-specific replies before
 * calling open(), because the card asks for that data as its tabs come up. await() joins the
 * server wait with advancing the main looper in 20 ms steps, so posted UI work runs between
 * checks. tearDown takes any opened activity through pause, stop and destroy before the server
 * stops.
 */
package core.pelviria.events.eventCard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import core.pelviria.utils.AppUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

/** Opens the event card as the app does, against the stand-in server, with a signed-in session. */
public abstract class CardTestBase {

    /**
     * Academy id 7 is the value later requests send as acadId or academyId.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"language_code\":\"en_US\"}";

    final LmsServer lms = new LmsServer();
    /**
     * Set by open(); stays null in a test that never opens the card, which tearDown checks for.
     */
    ActivityController<Activity_EventCard> controller;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // Stores user id, token, academy JSON and a yyyy-MM-dd date format. apply() updates the
        // in-memory preferences at once, so the card reads them when it opens.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", ACADEMIES).putInt("date_format_code", 1).putString("date_format", "yyyy-MM-dd").apply();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        lms.stop();
    }

    /** Opens the card of ILT event 42 whose server tabs are the given ids, as the event list does. */
    Activity_EventCard open(String... tabs) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String tab : tabs) {
            // Builds the comma-separated tab objects, skipping the comma for the first. For
            // example, open("details", "agenda") gives ids details and agenda with titles DETAILS
            // and AGENDA.
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(tab).append("\",\"title\":\"").append(tab.toUpperCase()).append("\"}");
        }
        // The ilt_event type and the two flags canRegisterUsers and canMarkUsersAsAttended set to
        // true decide what the manage tab offers.
        lms.answer("/mobile/events.php?action=getBasicInfo", "{\"event\":{\"list\":[" + list + "],\"type\":\"ilt_event\",\"title\":\"Safety Day\","
                + "\"picture\":\"" + AppUtils.baseUrl + "pic.png\",\"isAccessible\":true,\"canRegisterUsers\":true,\"canMarkUsersAsAttended\":true}}");
        // eventId is sent as a long, and eventType 0 leads to the ilt_event type seen in the
        // getBasicInfo query.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_EventCard.class).putExtra("eventId", 42L).putExtra("eventType", 0);
        controller = Robolectric.buildActivity(Activity_EventCard.class, intent).setup();
        Activity_EventCard card = controller.get();
        // Waits until there is one tab per id; with no ids the condition can already hold before
        // the reply arrives.
        await(() -> ((TabLayout) card.findViewById(R.id.tab_layout)).getTabCount() == tabs.length);
        return card;
    }

    /** Waits for background requests and lets frames pass until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        LmsServer.await(() -> {
            // Each poll moves virtual time on by 20 ms, so delayed and posted work on the main
            // thread runs before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The last request with this action parameter, or null. */
    RecordedRequest last(String action) {
        // Walks backwards so the newest match wins. Only the URL's action parameter is compared,
        // so a request whose action is sent only in its body is never returned.
        for (int i = lms.received.size() - 1; i >= 0; i--) {
            if (action.equals(lms.received.get(i).getRequestUrl().queryParameter("action"))) return lms.received.get(i);
        }
        return null;
    }

    /**
     * The position is zero-based, in the order the ids were passed to open().
     */
    static void showTab(Activity_EventCard card, int position) {
        ((TabLayout) card.findViewById(R.id.tab_layout)).getTabAt(position).select();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity_EventCard card, int id) {
        // Searches the whole window, so views inside the tab fragments are found as well as those
        // of the activity layout.
        return text(card.getWindow().getDecorView(), id);
    }
}
