/*
 * Supplies the pages of the event card's ViewPager2, one page per entry in the list passed in.
 * Each entry's string id selects which fragment class to build for that position. Every fragment
 * receives the event id, and most of them also receive the event type.
 */
package core.schoox.events.eventCard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.curriculum.IdTitle;

import app.event.EventPollsFragment;
import core.pelviria.events.eventCard.EventActionsFragment;
import core.pelviria.events.eventCard.EventDetailsFragment;
import core.pelviria.events.eventCard.EventSupplementalFragment;

public class EventCardPagerAdapter extends FragmentStateAdapter {

    private long eventId;
    private ArrayList<IdTitle> items;
    private int eventType;

    private EventActionsFragment manageFragment;
    private EventDetailsFragment detailsFragment;
    private EventPollsFragment pollsFragment;
    private EventAgendaFragment agendaFragment;
    private EventSupplementalFragment supplementalFragment;
    private EventEquivalenciesFragment equivalenciesFragment;

    /**
     * The order of the list sets the page order. The list is kept as given, so its size sets the
     * page count.
     */
    public EventCardPagerAdapter(FragmentActivity fragmentActivity, ArrayList<IdTitle> items, long eventId, int eventType) {
        super(fragmentActivity);
        this.eventId = eventId;
        this.items = items;
        this.eventType = eventType;
    }

    @Override
    public Fragment createFragment(int position) {
        // Each call builds a new fragment, as the pager asks again for a page it removed. An id
        // that matches no case yields null.
        switch (items.get(position).getId()) {
            case "details":
                // The agenda and equivalencies fragments take only the event id. The other
                // fragments built here also take eventType.
                detailsFragment = EventDetailsFragment.newInstance(eventId, eventType);
                return detailsFragment;

            case "polls":
                pollsFragment = EventPollsFragment.newInstance(eventId, eventType);
                return pollsFragment;

            case "agenda":
                agendaFragment = EventAgendaFragment.newInstance(eventId);
                return agendaFragment;

            case "supplemental":
                supplementalFragment = EventSupplementalFragment.newInstance(eventId, eventType);
                return supplementalFragment;

            case "equivalencies":
                equivalenciesFragment = EventEquivalenciesFragment.newInstance(eventId);
                return equivalenciesFragment;

            case "manage":
                manageFragment = EventActionsFragment.newInstance(eventId, eventType);
                return manageFragment;

            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so every position up to the count minus one
        // reaches createFragment.
        return items.size();
    }
}
