package core.pelviria.globalSearch;

import android.os.Bundle;

/**
 * The curricula tab, whose search this code does not hold.
 */
public class CurriculaSearchFragment extends BaseSearchResultsFragment {

    public static CurriculaSearchFragment newInstance(BaseSearchResultsFragment.SearchParams params) {
        Bundle args = new Bundle();
        CurriculaSearchFragment frag = new CurriculaSearchFragment();
        args.putSerializable("state", params);
        frag.setArguments(args);
        return frag;
    }
}
