/*
 * Tests the screens for creating a coaching session. Activity_CoachingSelectUsers lists coachees
 * and hands the chosen one, with the day, to Activity_CoachingNewSession. The new-session screen
 * loads custom fields, checks for conflicts, insists on a location, posts the session and
 * broadcasts a listing update. The topic picker, the form picker and the schedule check are tested
 * on their own. start() builds any of these activities from an intent, and row() lays a list out
 * before taking a row. Times are built on MARCH_5, with UTC set by the base class.
 */
package core.pelviria.coaching.coaching_new_session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import coaching.CoachingTestBase;

import coaching2.Topic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import miraro.pelviria.R;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NewSessionTest extends CoachingTestBase {

    /** 2025-03-05 00:00 UTC. */
    private static final long MARCH_5 = 1741132800000L;

    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        // setClass sets the component on the given intent and returns that same intent, so the
        // caller's extras are kept.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Lays the list out afresh on every call so its rows exist. getChildAt indexes the children
     * that are laid out, which equals the adapter position here because the lists are short and
     * never scrolled.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    @Test
    public void pickingACoacheeOpensTheirNewSessionOnTheChosenDay() throws Exception {
        // One coachee with completedSessions 3, which the row is expected to show as "3 sessions
        // done".
        lms.answer(C + "/users", "{\"_embedded\":{\"users\":[{\"id\":51,\"firstName\":\"Ben\",\"lastName\":\"Lee\",\"photoUrl\":\"" + core.pelviria.utils.AppUtils.baseUrl + "ben.png\","
                + "\"_embedded\":{\"sessionStatistics\":{\"completedSessions\":3}}}]}}");
        // The picker receives the day as selectedDate and must pass it on as selectedTimestamp.
        Activity_CoachingSelectUsers users = start(Activity_CoachingSelectUsers.class, new Intent().putExtra("selectedDate", MARCH_5));
        RecyclerView list = users.findViewById(R.id.picker_list);
        // Waits for the first, unfiltered load before typing, so the search request is a separate
        // one.
        await(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) users.findViewById(R.id.picker_search)).setText("Ben");
        // The typed term is expected to go out as the userSearch query parameter.
        await(() -> "Ben".equals(lms.last(C + "/users").getRequestUrl().queryParameter("userSearch")));
        // R.id.v00 is expected to join first and last name with a single space.
        assertEquals("Ben Lee", ((TextView) row(list, 0).findViewById(R.id.v00)).getText().toString());
        assertEquals("3 sessions done", ((TextView) row(list, 0).findViewById(R.id.CY)).getText().toString());

        row(list, 0).performClick();
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(Activity_CoachingNewSession.class.getName(), next.getComponent().getClassName());
        assertEquals(51L, next.getLongExtra("selectedUserId", 0));
        assertEquals("Ben Lee", next.getStringExtra("selectedUserName"));
        // The same timestamp arrives under the new extra name.
        assertEquals(MARCH_5, next.getLongExtra("selectedTimestamp", 0));
    }

    private Activity_CoachingNewSession openNewSession() throws Exception {
        // One custom field, id 9 of fieldType 1. The conflicts answer reports a coachee session,
        // and the sessions answer has no more pages.
        lms.answer("/api/v2/academies/7/custom-fields", "{\"_embedded\":{\"customFields\":[{\"id\":9,\"name\":\"Goal\",\"fieldType\":1}]}}")
                .answer(C + "/sessions/validate-conflicts", "{\"conflicts\":{\"coacheeSessions\":true}}")
                .answer(C + "/sessions", "{\"more\":false}");
        Activity_CoachingNewSession screen = start(Activity_CoachingNewSession.class, new Intent().putExtra("selectedUserId", 51L)
                .putExtra("selectedUserName", "Ben Lee").putExtra("selectedUserImage", core.pelviria.utils.AppUtils.baseUrl + "ben.png").putExtra("selectedTimestamp", MARCH_5));
        // The wait ends once resultText is visible, which happens after the conflict check has
        // been answered.
        await(() -> screen.findViewById(R.id.resultText).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void newSessionWarnsOfAConflictAndCreatesTheSession() throws Exception {
        Activity_CoachingNewSession screen = openNewSession();
        HttpUrl check = lms.last(C + "/sessions/validate-conflicts").getRequestUrl();
        assertEquals("51", check.queryParameter("coacheeId"));
        assertTrue(check.queryParameter("start").startsWith("2025-03-05 "));
        // A new session has no id yet, so the conflict query leaves sessionId out.
        assertNull(check.queryParameter("sessionId"));
        RecyclerView fields = screen.findViewById(R.id.recyclerView);
        // R.id.iK is expected to show the custom field's name.
        assertEquals("Goal", ((TextView) row(fields, 0).findViewById(R.id.iK)).getText().toString());
        ((EditText) row(fields, 0).findViewById(R.id.ug)).setText("Close two deals");

        // Tapping the location text opens a place picker for a result, which the next lines answer
        // with a name, an address and coordinates.
        screen.findViewById(R.id.locationText).performClick();
        ShadowActivity.IntentForResult places = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(places.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Cafe")
                .putExtra("address", "1 Main St").putExtra("latitude", 40.5).putExtra("longitude", -73.9));
        // The chosen place reads as name, " - ", then address.
        assertEquals("Cafe - 1 Main St", ((TextView) screen.findViewById(R.id.locationText)).getText().toString());
        AtomicBoolean listingTold = new AtomicBoolean();
        // Registered before done is clicked, so the update-coaching-listing broadcast sent on save
        // is caught.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listingTold.set(true);
            }
        }, new IntentFilter("update-coaching-listing"));
        screen.findViewById(R.id.doneButton).performClick();

        await(screen::isFinishing);
        // The first POST the server received is taken to be the create request. The earlier GETs
        // are skipped.
        RecordedRequest create = lms.received.stream().filter(r -> r.getMethod().equals("POST")).findFirst().get();
        assertEquals(C + "/sessions", create.getRequestUrl().encodedPath());
        JSONObject body = new JSONObject(create.getBody().readUtf8());
        assertEquals(51, body.getLong("coacheeId"));
        // No topic was picked, so topicId goes out as a JSON null.
        assertTrue(body.isNull("topicId"));
        assertEquals("1 Main St", body.getJSONObject("location").getString("address"));
        assertEquals(40.5, body.getJSONObject("location").getDouble("latitude"), 0);
        // The value typed into the field goes out as title, together with its field id 9.
        assertEquals("Close two deals", body.getJSONArray("customFields").getJSONObject(0).getString("title"));
        assertEquals(9, body.getJSONArray("customFields").getJSONObject(0).getLong("fieldId"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(listingTold.get());
    }

    @Test
    public void doneWithoutALocationAsksForOneAndSendsNothing() throws Exception {
        Activity_CoachingNewSession screen = openNewSession();
        screen.findViewById(R.id.doneButton).performClick();

        // Without a location, done shows the warning and the screen stays open.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locationWarning).getVisibility());
        assertEquals("Fill location to continue", ((TextView) screen.findViewById(R.id.locationWarning)).getText().toString());
        assertFalse(screen.isFinishing());
        // Every request recorded is a GET, so done sent no create.
        for (RecordedRequest request : lms.received) {
            assertEquals("GET", request.getMethod());
        }
    }

    @Test
    public void topicPickerReturnsTheChosenAcademyTopic() throws Exception {
        // Two topics, ids 3 and 4.
        lms.answer(C + "/topics", "{\"_embedded\":{\"topics\":[{\"id\":3,\"title\":\"Safety\"},{\"id\":4,\"title\":\"Sales\"}]}}");
        Activity_CoachingSelectTopic picker = start(Activity_CoachingSelectTopic.class, new Intent());
        RecyclerView list = picker.findViewById(R.id.picker_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The topic list is expected to be requested with type=1.
        assertEquals("1", lms.last(C + "/topics").getRequestUrl().queryParameter("type"));

        // The second row is topic 4, which the picker returns with RESULT_OK under selectedTopic.
        row(list, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(4, ((Topic) shadowOf(picker).getResultIntent().getSerializableExtra("selectedTopic")).getId());
    }

    @Test
    public void formPickerWithoutATopicAsksForTheFormsWithoutOne() throws Exception {
        lms.answer(C + "/forms", "{\"_embedded\":{\"forms\":[{\"id\":8,\"title\":\"Ride-along\"}]}}");
        // A topicId of -1 is expected to ask for forms with withoutTopic=true and no topicIds
        // parameter.
        Activity_CoachingSelectForm picker = start(Activity_CoachingSelectForm.class, new Intent().putExtra("topicId", -1L));
        RecyclerView list = picker.findViewById(R.id.picker_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        HttpUrl url = lms.last(C + "/forms").getRequestUrl();
        assertEquals("true", url.queryParameter("withoutTopic"));
        assertNull(url.queryParameter("topicIds"));

        row(list, 0).performClick();
        // The chosen form comes back as a Topic under selectedForm, carrying form id 8.
        assertEquals(8, ((Topic) shadowOf(picker).getResultIntent().getSerializableExtra("selectedForm")).getId());
    }

    @Test
    public void checkScheduleListsTheDaysSessionsOfCoachAndCoachee() throws Exception {
        // One session on the selected day, from 09:00 to 10:00.
        lms.answer(C + "/sessions", "{\"_embedded\":{\"sessions\":[" + session(1, "Safety", "2025-03-05 09:00:00", "2025-03-05 10:00:00") + "]}}");
        Activity_CoachingCheckSchedule schedule = start(Activity_CoachingCheckSchedule.class, new Intent().putExtra("coachId", 42L)
                .putExtra("coacheeId", 51L).putExtra("coacheeName", "Ben Lee").putExtra("selectedTimestamp", MARCH_5));
        RecyclerView list = schedule.findViewById(R.id.picker_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The schedule request is the one that carries userId, whatever its path.
        HttpUrl url = lms.received.stream().map(RecordedRequest::getRequestUrl).filter(u -> u.queryParameter("userId") != null).findFirst().get();
        // Coach id and coachee id are joined with a comma, coach first.
        assertEquals("42,51", url.queryParameter("userId"));
        // The query covers the whole selected day, from midnight to 23:59:59.
        assertEquals("2025-03-05 00:00:00", url.queryParameter("start"));
        assertEquals("2025-03-05 23:59:59", url.queryParameter("end"));
        // R.id.qZ is expected to show the session's time, so its text contains 9:00.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.qZ)).getText().toString().contains("9:00"));
    }
}
