/*
 * Shows the members of one event full screen, as the single-pane counterpart of the dashboard's
 * details pane. The event comes from the launching intent's extras on first creation and from the
 * saved state afterwards. onSaveInstanceState writes the same five keys back. The members fragment
 * is built from these values and added under the tag listing only when the fragment manager
 * doesn't already hold one.
 */
package core.pelviria.dashboard.employees.event;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.EventMembersFragment;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

public class Activity_EventsDashboardMembersListing extends PelviriaActivity {

    private Application_Pelviria app;
    private String eventPhoto;
    private String eventName;
    private boolean eventBundle;
    /**
     * Read with getInt, matching the int the adapter puts into the intent; a missing key yields 0.
     */
    private int eventId;
    private int eventType;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_events_dashboard_members_listing);

        app = (Application_Pelviria) getApplication();
        Bundle b;
        // Extras may be absent; then the fields keep their defaults, which are null strings and
        // zero numbers.
        if (icicle == null) {
            b = getIntent().getExtras();
            if (b != null) {
                eventName = b.getString("eventName");
                eventId = b.getInt("eventId");
                eventType = b.getInt("eventType");
                eventPhoto = b.getString("eventPhoto");
                // Defaults to false when the key is missing.
                eventBundle = b.getBoolean("eventBundle", false);
            }
        }else{
            eventName = icicle.getString("eventName");
            eventId = icicle.getInt("eventId");
            eventType = icicle.getInt("eventType");
            eventPhoto = icicle.getString("eventPhoto");
            eventBundle = icicle.getBoolean("eventBundle", false);
        }

        // The event name serves as the screen title.
        setToolbarTitle(eventName);

        FragmentManager fm = getSupportFragmentManager();

        // The instance is built on every creation, though it is only used when the check below
        // finds no restored fragment.
        EventMembersFragment listing =
                EventMembersFragment.newInstance("members",app.getAcademy().getId(),eventPhoto, eventName, eventId, eventType, eventBundle);

        // The fragment is added only when no restored one is already present.
        if (fm.findFragmentByTag("listing") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.listing_container, listing, "listing");
            ft.commitNow();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys mirror those read in onCreate, and eventId stays an int to match getInt there.
        outState.putInt("eventId", eventId);
        outState.putString("eventName", eventName);
        outState.putInt("eventType", eventType);
        outState.putString("eventPhoto", eventPhoto);
        outState.putBoolean("eventBundle", eventBundle);
    }


}
