/*
 * Robolectric tests of the coaching sessions screen inside Activity_Home. Each test calls
 * openHome, which sets the answers for the first sessions page and for page2, opens the home
 * screen on coaching, and waits until the first request is in and both loading views are hidden.
 * The test then works the calendar, list, search box, filters or a row, and checks the query the
 * screen sent or what it shows. The page helper builds a first page with more set to true and a
 * next link to page2, so a scroll can fetch more. Dates come from month(), which keeps them in the
 * current UTC month that the calendar opens on.
 */
package coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import calendar.SessionDotDecorator;

import core.schoox.Activity_Home;
import core.schoox.coaching.coaching_card.Activity_CoachingCard;

import java.util.Calendar;
import java.util.TimeZone;

import miraro.pelviria.R;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class CoachingSessionsTest extends CoachingTestBase {

    /**
     * Kept so that closeHome can take the activity down. It stays null when a test fails before
     * openHome runs.
     */
    private ActivityController<Activity_Home> controller;
    private Activity_Home home;

    /** Closing the screen unregisters its listing receiver, which the app-wide broadcast manager keeps. */
    @org.junit.After
    public void closeHome() {
        // The null check covers tests that never opened the screen. Pause, stop and destroy run in
        // lifecycle order, so the receiver is unregistered before the next test builds a new home.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The home screen opened on coaching, once its first page has shown. */
    private Activity_Home openHome(String sessionsJson) throws Exception {
        // page2 is answered with an empty, final page, so a scroll in any test has an answer.
        // scrollingToTheEndLoadsTheNextPage replaces this answer with a page that holds a session.
        lms.answer(C + "/sessions", sessionsJson).answer(C + "/sessions/page2", "{\"more\":false,\"_embedded\":{\"sessions\":[]}}");
        // The initialScreen extra "coaching" is what opens the home on the sessions screen rather
        // than another tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Home.class).putExtra("initialScreen", "coaching");
        // setup() takes the activity through create, start, resume and visible, so the first
        // sessions request can go out before the wait below.
        controller = Robolectric.buildActivity(Activity_Home.class, intent).setup();
        home = controller.get();
        // The first page has shown once its loading cover is gone again.
        await(() -> lms.last(C + "/sessions") != null && home.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && home.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return home;
    }

    /**
     * Builds "yyyy-MM-dd time" for a day of the current UTC month. Calendar months count from
     * zero, hence the +1. For example, day 5 and "09:00:00" give "YYYY-MM-05 09:00:00". The day is
     * not checked against the month's length. The tests use days 1 to 12, which every month has.
     */
    private static String month(int day, String time) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return String.format("%04d-%02d-%02d %s", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day, time);
    }

    /**
     * The next href has no leading slash, and the test expects the app to resolve it to C +
     * "/sessions/page2". The create action comes with a page on which the first test expects the
     * add button to be visible.
     */
    private String page(String... sessions) {
        return "{\"more\":true,\"_links\":{\"next\":{\"href\":\"api/v2/coaching/academies/7/sessions/page2\"}},\"_actions\":{\"create\":{}},"
                + "\"_embedded\":{\"sessions\":[" + String.join(",", sessions) + "]}}";
    }

    private RecyclerView list() {
        return home.findViewById(R.id.sessions_list);
    }

    /**
     * Call this only after a sessions request has arrived. lms.last can return null before that,
     * as openHome's wait allows, and this line would then throw.
     */
    private HttpUrl lastQuery() {
        return lms.last(C + "/sessions").getRequestUrl();
    }

    @Test
    public void homeShowsTheMonthsSessionsWithOneDotEach() throws Exception {
        openHome(page(session(1, "Safety", month(5, "09:00:00"), month(5, "10:00:00")),
                session(2, "Sales", month(5, "14:00:00"), month(5, "15:00:00"))));

        HttpUrl url = lastQuery();
        // The month query starts at midnight on the 1st of the current month.
        assertEquals(month(1, "00:00:00"), url.queryParameter("start"));
        // Only the suffix is checked, because the last day of the month is anywhere from 28 to 31.
        assertTrue(url.queryParameter("end").endsWith("23:59:59"));
        assertEquals("1", url.queryParameter("coachingUserRole"));
        // 42 is the userid that CoachingTestBase writes to the preferences.
        assertEquals("42", url.queryParameter("userIds"));
        assertEquals("1", url.queryParameter("statuses"));
        assertEquals("topic,coaches,coachees,event,recurrent,formOutcome", url.queryParameter("embed"));
        assertEquals(2, list().getAdapter().getItemCount());
        // The RecyclerView has no size until it is measured and laid out, so getChildAt(0) would
        // be null without these two calls.
        list().measure(0, 0);
        list().layout(0, 0, 1000, 2000);
        assertEquals("Safety", ((TextView) list().getChildAt(0).findViewById(R.id.session_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_session_button).getVisibility());
        // Both sessions fall on day 5, so that day's label carries two dot spans, one per session.
        assertEquals(2, dotsOn(5));
    }

    /** The dots on the label of this month's day. */
    private int dotsOn(int day) {
        // Throws if no Spanned label reads the day number, because labelOf then returns null.
        MaterialCalendarView calendar = home.findViewById(R.id.calendar_view);
        return labelOf(calendar, String.valueOf(day)).getSpans(0, 1, SessionDotDecorator.DotSpan.class).length;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text and is a
     * Spanned. Labels that match but are plain text are passed over, and the search goes on.
     */
    private static Spanned labelOf(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && ((TextView) view).getText() instanceof Spanned) {
            return (Spanned) ((TextView) view).getText();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Spanned found = labelOf(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        openHome(page(session(1, "Safety", month(5, "09:00:00"), month(5, "10:00:00"))));
        // The answer is replaced before the scroll, so page2 now holds one session on day 9.
        lms.answer(C + "/sessions/page2", "{\"more\":false,\"_embedded\":{\"sessions\":[" + session(2, "Sales", month(9, "09:00:00"), month(9, "10:00:00")) + "]}}");
        list().measure(0, 0);
        list().layout(0, 0, 1000, 2000);
        // The single row fits inside the 2000 px frame, so a one-pixel scroll leaves the list at
        // its end.
        list().scrollBy(0, 1);

        // Waiting for isLoading to turn false as well as the count makes the dot check run after
        // page2 has been fully handled.
        await(() -> list().getAdapter().getItemCount() == 2 && !((SessionsAdapter) list().getAdapter()).isLoading());
        // The session from page2 adds one dot on day 9, so the calendar also reflects pages loaded
        // later.
        assertEquals(1, dotsOn(9));
    }

    @Test
    public void searchSendsTheTermOnceTypingPauses() throws Exception {
        openHome(page());
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Be");
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Ben");
        Thread.sleep(1100); // the debounce compares the wall clock
        // With the wall clock already past the pause, idling the looper runs the delayed search
        // callbacks that are waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        await(() -> "Ben".equals(lastQuery().queryParameter("userSearch")));
        // Exactly one request carries userSearch, so the "Be" edit never went out on its own. The
        // first load has to leave the parameter out entirely, because queryParameter would also
        // report an empty value as non-null.
        assertEquals(1, lms.received.stream().filter(r -> r.getRequestUrl().queryParameter("userSearch") != null).count());
    }

    @Test
    public void filterAndTopicNarrowTheRequest() throws Exception {
        openHome(page());
        // Assumes the sessions fragment is the first one the activity's fragment manager holds.
        CoachingSessionsFragment fragment = (CoachingSessionsFragment) home.getSupportFragmentManager().getFragments().get(0);
        filters.CourseFilter chosen = new filters.CourseFilter();
        java.util.HashMap<String, String> values = new java.util.HashMap<>();
        // The filter's states value 4 is expected to go out as statuses=2, and the states key
        // itself must not appear in the query.
        values.put("states", "4");
        values.put("coachingUserRole", "2");
        chosen.setFilters(values);
        // Calls the fragment's callback directly instead of working the filter UI.
        fragment.onFiltersChanged(chosen, new java.util.ArrayList());
        await(() -> "2".equals(lastQuery().queryParameter("statuses")));
        assertNull(lastQuery().queryParameter("states"));
        assertEquals("2", lastQuery().queryParameter("coachingUserRole"));

        categories.Category topic = new categories.Category();
        topic.setId(3);
        topic.setName("Safety");
        // Choosing topic 3 is expected to add topicIds=3 to the next sessions query.
        fragment.onSelectionChanged(null, topic, 0);
        await(() -> "3".equals(lastQuery().queryParameter("topicIds")));
        RecyclerView chips = home.findViewById(R.id.selected_filters_list);
        // With the two filter values and the topic chosen, the selected-filters row is expected to
        // hold three chips.
        assertEquals(3, chips.getAdapter().getItemCount());
    }

    @Test
    public void selectingADayLoadsThatDayAndResetReturnsToTheMonth() throws Exception {
        openHome(page());
        MaterialCalendarView calendar = home.findViewById(R.id.calendar_view);
        // Finds the clickable label reading "12". Day 12 exists in every month, so the click
        // selects a day of the shown month.
        labelView(calendar, "12").performClick();
        await(() -> month(12, "00:00:00").equals(lastQuery().queryParameter("start")));
        // A selected day narrows both ends of the query to that day, from 00:00:00 to 23:59:59.
        assertEquals(month(12, "23:59:59"), lastQuery().queryParameter("end"));
        TextView reset = home.findViewById(R.id.reset_date_button);
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        // Reset sends the whole month again, starting on the 1st, and clears the calendar's
        // selection.
        await(() -> month(1, "00:00:00").equals(lastQuery().queryParameter("start")));
        assertNull(calendar.getSelectedDate());
    }

    /**
     * Works like labelOf but requires the view to be clickable, so that text elsewhere in the
     * calendar that is not clickable cannot match.
     */
    private static View labelView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isClickable()) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = labelView(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappingASessionOpensItsCard() throws Exception {
        openHome(page(session(77, "Safety", month(5, "09:00:00"), month(5, "10:00:00"))));
        list().measure(0, 0);
        list().layout(0, 0, 1000, 2000);
        list().getChildAt(0).performClick();

        // getNextStartedActivity hands back the intent the row started, without launching the
        // card.
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_CoachingCard.class.getName(), card.getComponent().getClassName());
        // The session id goes out as a long extra. The default of 0 makes a missing extra fail the
        // check.
        assertEquals(77L, card.getLongExtra("sessionId", 0));
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndAMessage() throws Exception {
        // A body that does not parse still lets openHome's wait pass, because the loading views
        // are hidden after the failure too.
        openHome("not json");
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
