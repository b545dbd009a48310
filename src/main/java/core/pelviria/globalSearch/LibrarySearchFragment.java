package core.pelviria.globalSearch;

import android.os.Bundle;

/**
 * The library tab, whose search this code does not hold.
 */
public class LibrarySearchFragment extends BaseSearchResultsFragment {

    public static LibrarySearchFragment newInstance(BaseSearchResultsFragment.SearchParams params) {
        Bundle args = new Bundle();
        LibrarySearchFragment frag = new LibrarySearchFragment();
        args.putSerializable("state", params);
        frag.setArguments(args);
        return frag;
    }
}
