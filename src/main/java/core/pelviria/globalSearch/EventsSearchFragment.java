package core.pelviria.globalSearch;

import android.os.Bundle;

/**
 * The events tab, whose search this code does not hold.
 */
public class EventsSearchFragment extends BaseSearchResultsFragment {

    public static EventsSearchFragment newInstance(BaseSearchResultsFragment.SearchParams params) {
        Bundle args = new Bundle();
        EventsSearchFragment frag = new EventsSearchFragment();
        args.putSerializable("state", params);
        frag.setArguments(args);
        return frag;
    }
}
