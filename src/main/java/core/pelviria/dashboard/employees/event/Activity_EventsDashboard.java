/*
 * Hosts the events dashboard: a listing fragment always fills listing_container, and when the
 * inflated layout also holds a details_container the screen works as two panes. The activity
 * passes itself into the listing fragment's factory and implements its selection callback.
 * onEventSelected forwards the chosen item to showDetails, which puts the members fragment beside
 * the list and records the event in fields. Those fields are written to the saved state and read
 * back in onCreate, so a recreated two-pane screen reopens the last chosen event.
 */
package core.pelviria.dashboard.employees.event;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.EventItem;
import cc.EventMembersFragment;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

public class Activity_EventsDashboard extends PelviriaActivity implements EventsListingFragment.OnEventSelectedListener{

    private Application_Pelviria app;
    private Activity_EventsDashboard activity;
    private String eventPhoto;
    private String eventName;
    private boolean eventBundle;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * Zero means no event has been chosen; onCreate only reopens details when a restored id is
     * non-zero.
     */
    private long eventId;
    private int eventType;
    /**
     * Set in onCreate only when the inflated layout contains details_container.
     */
    private boolean hasDetailsPane = false;

    @Override
    public void onEventSelected(EventItem clickedEvent) {
        // Only the five values needed by the details fragment and the saved state are taken from
        // the item.
        showDetails(clickedEvent.getEventId(), clickedEvent.getEventType(), clickedEvent.getPhoto(), clickedEvent.getName(), clickedEvent.isBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_dashboard);

        // Values are restored before the views exist and are used only further down, when a
        // details pane is present.
        if(savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
            eventType = savedInstanceState.getInt("eventType");
            eventPhoto = savedInstanceState.getString("eventPhoto");
            eventName = savedInstanceState.getString("eventName");
            eventBundle = savedInstanceState.getBoolean("eventBundle");
        }

        app = (Application_Pelviria) getApplication();
        activity = this;

        listingContainer = findViewById(R.id.listing_container);
        // The presence of the details view decides the mode; findViewById returns null in layouts
        // without it.
        if (findViewById(R.id.details_container) != null) {
            detailsContainer = findViewById(R.id.details_container);
            hasDetailsPane = true;
        }

        if (hasDetailsPane) {
            // commitNow finishes the listing transaction synchronously, so the listing is in place
            // before any details are shown.
            showListing();
            // A restored id of 0 means nothing was selected, so only the listing is shown.
            if(eventId != 0){
                showDetails(eventId, eventType, eventPhoto, eventName, eventBundle);
            }
        } else {
            showListing();
        }


        setToolbarTitle(AppUtils.translate("Events dashboard"));

    }

    private void showListing() {
        FragmentManager fm = getSupportFragmentManager();

        // The pane flag and this activity go to the listing, which lets it report selections back
        // through onEventSelected.
        EventsListingFragment listing =
                EventsListingFragment.newInstance("members",app.getAcademy().getId(),hasDetailsPane, activity);

        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment the container already holds, so recreation leaves a
        // single listing under the tag listing.
        ft.replace(R.id.listing_container, listing, "listing");
        ft.commitNow();
    }

    private void showDetails(long eventId, int eventType, String eventPhoto, String eventName, boolean bundle) {
        // Stored so that onSaveInstanceState can persist the current selection.
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventPhoto = eventPhoto;
        this.eventName = eventName;
        this.eventBundle = bundle;

        // Width 0 with weight 0.5 gives each container half of the parent LinearLayout's space
        // along its orientation; the same params instance is given to both containers.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,0.5f);

        FragmentManager fm = getSupportFragmentManager();
        EventMembersFragment details =
                EventMembersFragment.newInstance("members",app.getAcademy().getId(),eventPhoto, eventName, eventId, eventType, bundle);


        FragmentTransaction ft = fm.beginTransaction();
        listingContainer.setLayoutParams(params1);
        // The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams; each margin
        // is 10dp converted to pixels for this screen's density.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        p.setMargins(AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10));
        detailsContainer.setLayoutParams(params1);
        ViewGroup.MarginLayoutParams p1 = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        p1.setMargins(AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10),
                AppUtils.dpToPx(this,10));

        listingContainer.setLayoutParams(p);
        detailsContainer.setLayoutParams(p1);
        ft.replace(R.id.details_container, details, "details");
        // Visibility is forced to VISIBLE every time details are shown, whatever the layout
        // declared.
        detailsContainer.setVisibility(View.VISIBLE);

        ft.commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putLong("eventId", eventId);
        outState.putInt("eventType", eventType);
        outState.putString("eventPhoto", eventPhoto);
        outState.putString("eventName", eventName);
        outState.putBoolean("eventBundle", eventBundle);
    }
}
