/*
 * Robolectric tests of the employee events dashboard and its members listing. Each test primes an
 * action reply from the stub server, opens the screen, waits for the rows to be laid out, then
 * checks the row text, the query sent, and the intent a row click starts. Unlike the curriculum
 * tests, these requests carry their parameters in the URL query, which is what is asserted.
 */
package core.pelviria.dashboard.employees.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.utils.AppUtils;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class EventsDashboardTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // Sets academy 7, which goes into the events query, and an English language code for the
        // month names expected in the date text.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"language_code\":\"en_US\"}").apply();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void dashboardListsEventsAndOpensTheMembersOfOne() throws Exception {
        lms.answer("/ajax/employeeDashboard/actions.php?action=getEvents", "{\"events\":["
                + "{\"eventId\":31,\"eventType\":0,\"name\":\"Forklift basics\",\"isBundle\":false,\"offerCount\":\"0\",\"attendeesCount\":\"12\","
                + "\"attendanceRate\":\"85\",\"sessionDate\":\"2025-03-05\",\"startTime\":\"09:00\",\"endTime\":\"10:00\",\"timeZone\":\"EST\"},"
                + "{\"eventId\":32,\"eventType\":1,\"name\":\"Safety week\",\"isBundle\":true,\"offerCount\":\"2\",\"totalAttendeesCount\":\"40\","
                + "\"attendanceRate\":\"70\",\"startDate\":\"2025-03-10\",\"endDate\":\"2025-03-14\",\"extraInfo\":\"Two offers\"}]}");
        Activity_EventsDashboard dashboard = Robolectric.buildActivity(Activity_EventsDashboard.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.listing_list);
        // Waits until both events from the reply are laid out as rows.
        LmsServer.await(() -> list.getChildCount() == 2);

        // The events request names the current academy and asks for the members view.
        assertTrue(lms.last("/ajax/employeeDashboard/actions.php").getRequestUrl().query().contains("academyId=7&type=members"));
        assertEquals("Events dashboard", dashboard.getTitle().toString());
        // A single-session event (type 0) shows its session date, start and end time, and time
        // zone.
        assertEquals("Mar 5, 2025, 09:00 - 10:00 EST", text(list, 0, R.id.event_date));
        assertEquals("12 Attendees", text(list, 0, R.id.event_attendees));
        // A multi-day event (type 1) shows its start and end dates as a range.
        assertEquals("Mar 10, 2025 - Mar 14, 2025", text(list, 1, R.id.event_date));
        // This row's count comes from totalAttendeesCount, the only attendee field this event has.
        assertEquals("40 Attendees", text(list, 1, R.id.event_attendees));
        assertEquals("70%", text(list, 1, R.id.attendance_rate_value));

        list.getChildAt(1).performClick();
        Intent members = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Activity_EventsDashboardMembersListing.class.getName(), members.getComponent().getClassName());
        // The click passes on the clicked event's id and its bundle flag.
        assertEquals(32, members.getIntExtra("eventId", 0));
        assertTrue(members.getBooleanExtra("eventBundle", false));
    }

    /**
     * Reads a child view of a row; the row must already be laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void membersListingShowsTheEventsMembers() throws Exception {
        lms.answer("/ajax/employeeDashboard/actions.php?action=getEventMembers", "{\"members\":["
                + "{\"userId\":5,\"firstname\":\"Ann\",\"lastname\":\"Lee\"},{\"userId\":6,\"firstname\":\"Bo\",\"lastname\":\"Diaz\"}]}");
        // The extras the listing reads to choose and title its event.
        Intent intent = new Intent().putExtra("eventId", 32).putExtra("eventName", "Safety week").putExtra("eventType", 1)
                .putExtra("eventBundle", true);
        Activity_EventsDashboardMembersListing listing = Robolectric.buildActivity(Activity_EventsDashboardMembersListing.class, intent).setup().get();
        RecyclerView list = listing.findViewById(R.id.members_list);
        LmsServer.await(() -> list.getChildCount() == 2);

        // The bundle flag goes out as isBundle=1 after the event id and type.
        assertTrue(lms.last("/ajax/employeeDashboard/actions.php").getRequestUrl().query().contains("eventId=32&eventType=1&isBundle=1"));
        assertEquals("Safety week", listing.getTitle().toString());
        // The event name is both the screen title and the header text.
        assertEquals("Safety week", ((TextView) listing.findViewById(R.id.members_event_name)).getText().toString());
        // Each member row is a single text view with first and last name joined by a space.
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
