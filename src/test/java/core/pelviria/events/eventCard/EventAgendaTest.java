/*
 * Checks the agenda tab of the event card: how day rows and the time-zone note switch between
 * local time and the server's GMT offset, and how a day opens to show its segments. It also checks
 * the insert intent sent to a calendar app and the iCal download request handed to the
 * DownloadManager. openAgenda() sets a single agenda reply and opens the card with only the agenda
 * tab, waiting for its one day row.
 */
package core.pelviria.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.utils.AppUtils;

import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class EventAgendaTest extends CardTestBase {

    /** The card with its agenda tab: one day, 14 May 2024 09:00-11:00 GMT, with one segment. */
    Activity_EventCard openAgenda() throws Exception {
        // Timestamps are in seconds. The timeOffset of +02:00 is what the GMT note shows, and the
        // day's one segment runs 09:00 to 09:30.
        lms.answer("/mobile/events.php?action=getAgenda", "{\"event\":{\"eventName\":\"Safety Day\",\"timeOffset\":\"+02:00\","
                + "\"iCalUrl\":\"" + AppUtils.baseUrl + "ical/42.ics\",\"location\":\"Hall B\",\"calendarStart\":1715677200,"
                + "\"calendarEnd\":1715684400,\"calendarDescription\":\"Fire drill\",\"showAddToCalendar\":true,\"days\":[{\"dateUTC\":\"2024-05-14\","
                + "\"from\":\"09:00\",\"to\":\"11:00\",\"topic\":\"Evacuation\",\"from_timestamp\":1715677200,\"to_timestamp\":1715684400,"
                + "\"segments\":[{\"title\":\"Briefing\",\"from\":\"09:00\",\"to\":\"09:30\",\"from_timestamp\":1715677200,\"to_timestamp\":1715679000}]}]}}");
        Activity_EventCard card = open("agenda");
        // Waits for the single day row to be bound.
        await(() -> ((RecyclerView) card.findViewById(R.id.recyclerView)).getChildCount() == 1);
        return card;
    }

    @Test
    public void agendaShowsTheDaysInLocalTimeOrGmt() throws Exception {
        Activity_EventCard card = openAgenda();
        View day = ((RecyclerView) card.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Evacuation", text(day, R.id.title_text));
        // The agenda starts in the device's time zone.
        assertEquals("Agenda is in your time zone", text(card, R.id.timezoneNote));

        card.findViewById(R.id.timezoneRow).performClick();
        // The condition holds at once; the call only lets one 20 ms step of main-looper work run
        // so the rows rebind.
        await(() -> true);
        day = ((RecyclerView) card.findViewById(R.id.recyclerView)).getChildAt(0);
        // In GMT mode the row shows the server's dateUTC text and its from and to strings
        // unchanged.
        assertEquals("2024-05-14", text(day, R.id.date_text));
        assertEquals("09:00 - 11:00", text(day, R.id.range_text));
        assertEquals("The agenda is in GMT+02:00", text(card, R.id.timezoneNote));

        // Tapping a day row expands it to show its segment list.
        day.findViewById(R.id.row).performClick();
        await(() -> true);
        RecyclerView segments = day.findViewById(R.id.segment_list);
        // Segments are labelled from 1, not 0.
        assertEquals("Segment 1", text(segments.getChildAt(0), R.id.label_text));
        assertEquals("Briefing", text(segments.getChildAt(0), R.id.title_text));
        assertEquals("09:00 - 09:30", text(segments.getChildAt(0), R.id.time_text));
    }

    @Test
    public void addToCalendarOpensTheCalendarWithTheEvent() throws Exception {
        // Registers an activity that answers ACTION_INSERT on the calendar events URI, so the
        // add-to-calendar intent has an app to go to.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.example.calendar";
        calendar.activityInfo.name = "Calendar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendar);
        Activity_EventCard card = openAgenda();

        card.findViewById(R.id.addToCalendarButton).performClick();
        // The intent the button asked to start, as Robolectric records it.
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Safety Day", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hall B", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Begin and end are the reply's calendarStart and calendarEnd in seconds times 1000:
        // 1715677200 becomes 1715677200000.
        assertEquals(1715677200000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1715684400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void iCalDownloadGoesToTheDownloadManager() throws Exception {
        // Storage permission is granted up front, so the download goes ahead without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_EventCard card = openAgenda();

        card.findViewById(R.id.downloadButton).performClick();
        DownloadManager downloads = (DownloadManager) card.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches the download service.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertNotNull(request);
        assertEquals(AppUtils.baseUrl + "ical/42.ics", shadowOf(request).getUri().toString());
        assertEquals("Safety Day", shadowOf(request).getTitle().toString());
        // The saved file is named after the event with the .ics extension.
        assertEquals("Safety Day.ics", shadowOf(request).getDestination().getLastPathSegment());
        // The click also shows a toast about download progress.
        assertEquals("Check notifications for the download progress", ShadowToast.getTextOfLatestToast());
    }
}
