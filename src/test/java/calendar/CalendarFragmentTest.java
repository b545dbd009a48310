/*
 * Robolectric tests of the home activity's calendar screen, driven by canned server replies. setUp
 * stores a user id, token and academy in the preferences and registers a month with three events
 * on two days. It then launches the activity on the calendar screen and waits until the label list
 * holds two entries, so each test starts from a loaded month. The helpers tie the parts together:
 * event builds one event's JSON for a day of the current month, day finds that day's cell by its
 * CalendarDay tag, and dots counts the dot spans drawn in that cell.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.schoox.Activity_Home;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own server in setUp and
     * stops it in tearDown.
     */
    private final LmsServer lms = new LmsServer();
    /**
     * Captured once per test; event, day and the query check all take year and month from it, so
     * they agree with one another.
     */
    private final Calendar now = Calendar.getInstance();
    private Activity_Home home;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"hasAllEvents\":true,\"hasMyEvents\":true},"
                        + "\"language_code\":\"en_US\"}").apply();
        // The flag is static and outlives each test instance, so it is reset before the activity
        // starts.
        AppUtils.loggedOut = false;
        // Two events on day 10 in different categories and one on day 12, so the first test
        // expects two dots on day 10, one on day 12 and none on day 11.
        lms.answer("/mobile/events.php?action=getCalendarEvents", "{\"events\":[" + event(10, "Training", "#2E7D32", "Forklift basics")
                + "," + event(10, "Meeting", "#C62828", "Safety briefing") + "," + event(12, "Training", "#2E7D32", "Forklift practice")
                + "],\"labels\":[{\"name\":\"Training\",\"color\":\"#2E7D32\"},{\"name\":\"Meeting\",\"color\":\"#C62828\"}]}");
        // The initialScreen extra opens the calendar, and setup() takes the activity through
        // create, start and resume.
        home = Robolectric.buildActivity(Activity_Home.class, new Intent().putExtra("initialScreen", "calendar")).setup().get();
        RecyclerView labels = home.findViewById(R.id.event_list);
        // Two items here match the two labels in the reply, so the wait ends only once the events
        // reply has been applied to the screen.
        LmsServer.await(() -> labels.getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** An event of this month's day, from 9:00 to 10:00. */
    private String event(int day, String category, String color, String title) {
        // set() leaves the milliseconds of the current time in place, but the division by 1000
        // drops them: 9:00:00.734 becomes the whole second of 9:00:00.
        Calendar start = Calendar.getInstance();
        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day, 9, 0, 0);
        // The server's times are epoch seconds, and the end is one hour later, at seconds + 3600.
        long seconds = start.getTimeInMillis() / 1000;
        return "{\"startTime\":" + seconds + ",\"endTime\":" + (seconds + 3600) + ",\"category\":\"" + category + "\",\"color\":\""
                + color + "\",\"textColor\":\"#FFFFFF\",\"allDay\":false,\"status\":\"Open\",\"title\":\"" + title + "\",\"type\":\"iltEvent\"}";
    }

    private TextView day(int day) {
        MaterialCalendarView calendar = home.findViewById(R.id.calendar_view);
        // Calendar.MONTH counts from zero and the tag's month from one, hence + 1: for March,
        // MONTH is 2 and the tag holds 3.
        return calendar.findViewWithTag(CalendarDay.from(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day));
    }

    private int dots(int day) {
        Spanned label = (Spanned) day(day).getText();
        // Counts the DotSpan instances over the whole text; a day without events has none and
        // yields 0.
        return label.getSpans(0, label.length(), SessionDotDecorator.DotSpan.class).length;
    }

    @Test
    public void monthShowsADotPerCategoryAndTheLabelsAndSwitchesToMyEvents() throws Exception {
        String query = lms.last("/mobile/events.php").getRequestUrl().query();
        // myEvents=0 shows the first load used the All Events tab, and the month in the query is
        // the same one-based month the day tags use.
        assertTrue(query, query.contains("userId=42") && query.contains("month=" + (now.get(Calendar.MONTH) + 1))
                && query.contains("year=" + now.get(Calendar.YEAR)) && query.contains("myEvents=0"));
        assertEquals(2, dots(10));
        assertEquals(1, dots(12));
        assertEquals(0, dots(11));
        assertEquals("All Events", ((TextView) home.findViewById(R.id.all_events_tab)).getText().toString());

        // The reload that the My Events tab starts is answered with this reply, which keeps only
        // the day 12 event.
        lms.answer("/mobile/events.php?action=getCalendarEvents", "{\"events\":[" + event(12, "Training", "#2E7D32", "Forklift practice")
                + "],\"labels\":[{\"name\":\"Training\",\"color\":\"#2E7D32\"}]}");
        home.findViewById(R.id.my_events_tab).performClick();
        // The reload is asynchronous, so the test waits for day 10 to lose its dots before
        // checking the request.
        LmsServer.await(() -> dots(10) == 0);
        assertTrue(lms.last("/mobile/events.php").getRequestUrl().query().contains("myEvents=1"));
        assertEquals(1, dots(12));
    }

    @Test
    public void tappingADayListsItsEvents() {
        day(10).performClick();
        // Runs the work posted by the click, so that the dialog fragment is added before it is
        // looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        EventsDialogFragment dialog = (EventsDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        TextView title = dialog.getView().findViewById(R.id.events_dialog_title);
        // The title is the month's name followed by the day; getMonthName takes Calendar's
        // zero-based MONTH value as it is.
        assertEquals(DateUtils.getMonthName(now.get(Calendar.MONTH)) + " 10", title.getText().toString());
        RecyclerView list = dialog.getView().findViewById(R.id.events_dialog_list);
        assertEquals(2, list.getAdapter().getItemCount());
        day(11).performClick();
        // After a second day is tapped, exactly one EventsDialogFragment is expected among the
        // activity's fragments.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EventsDialogFragment).count());
    }
}
