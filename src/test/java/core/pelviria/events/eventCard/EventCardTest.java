/*
 * Checks the event card itself. It checks the title and tab texts built from getBasicInfo, the
 * exact basic and detailed info queries, and that the pager builds a new fragment each time it
 * asks for a page. It also opens the details tab with a full detailed-info reply and checks its
 * status, description, seat count, venue, custom fields and instructors.
 */
package core.pelviria.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.events.eventCard.EventCardPagerAdapter;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class EventCardTest extends CardTestBase {

    @Test
    public void cardShowsTheEventAndItsServerTabs() throws Exception {
        // Two tabs; the title comes from the basic info reply set in open().
        Activity_EventCard card = open("details", "agenda");

        assertEquals("Safety Day", text(card, R.id.event_title));
        TabLayout tabs = card.findViewById(R.id.tab_layout);
        // Tab texts are the upper-cased titles open() sent.
        assertEquals("DETAILS", tabs.getTabAt(0).getText().toString());
        assertEquals("AGENDA", tabs.getTabAt(1).getText().toString());
        // The exact basic info query, in this order.
        assertEquals("action=getBasicInfo&eventId=42&type=ilt_event", last("getBasicInfo").getRequestUrl().encodedQuery());

        // A page the pager asks for again, after removing it, is a new fragment.
        EventCardPagerAdapter pages = (EventCardPagerAdapter) ((ViewPager2) card.findViewById(R.id.view_pager)).getAdapter();
        // Two calls for the same position must give distinct instances; handing back a cached
        // fragment would fail assertNotSame.
        assertNotSame(pages.createFragment(1), pages.createFragment(1));
    }

    @Test
    public void detailsTabShowsTheRsvpStateAndTheEventInfo() throws Exception {
        // Detailed info with seats shown, a cancel button, a Registered label, one text custom
        // field and one instructor.
        lms.answer("/mobile/events.php?action=getDetailedInfo", "{\"event\":{\"description\":\"Fire drill\",\"showAvailableSeats\":true,"
                + "\"seatsAvailable\":3,\"venueTitle\":\"Hall B\",\"buttons\":{\"buttons\":{\"cancel\":true},\"label\":{\"text\":\"Registered\"}},"
                + "\"qrCode\":{},\"customFields\":[{\"name\":\"Dress code\",\"value\":\"Boots\",\"type\":\"text\"}],\"instructors\":[\"Ann Lee\"]}}");
        Activity_EventCard card = open("details", "agenda");
        // details_content can be null until the details page is inflated, so it is checked before
        // its visibility.
        await(() -> card.findViewById(R.id.details_content) != null && card.findViewById(R.id.details_content).getVisibility() == View.VISIBLE);

        assertEquals("Registered", text(card, R.id.details_status));
        assertEquals("Fire drill", text(card, R.id.details_description));
        // With showAvailableSeats true, the seat line is built from seatsAvailable 3.
        assertEquals("3 seats available", text(card, R.id.details_seats));
        assertEquals("Hall B", text(card, R.id.details_venue));
        RecyclerView fields = card.findViewById(R.id.details_fields);
        // Each custom field row shows its value.
        assertEquals("Boots", text(fields.getChildAt(0), R.id.info_value));
        RecyclerView instructors = card.findViewById(R.id.details_instructors);
        assertEquals("Ann Lee", text(instructors.getChildAt(0), R.id.itemText));
        // The detailed info query uses the same eventId and type as the basic one.
        assertEquals("action=getDetailedInfo&eventId=42&type=ilt_event", last("getDetailedInfo").getRequestUrl().encodedQuery());
    }
}
