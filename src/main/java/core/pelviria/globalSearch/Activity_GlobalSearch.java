/*
 * Opens the global search screen by placing a GlobalSearchFragment, built from the SearchState
 * passed in the "state" intent extra, as the whole content. Only the first creation adds the
 * fragment; after recreation the fragment manager restores it.
 */
package core.pelviria.globalSearch;

import android.os.Bundle;

import core.pelviria.utils.PelviriaActivity;

/**
 * Hosts the search screen for the SearchState of extra "state".
 */
public class Activity_GlobalSearch extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            GlobalSearchFragment.SearchState state = (GlobalSearchFragment.SearchState) getIntent().getSerializableExtra("state");
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, GlobalSearchFragment.newInstance(state)).commit();
        }
    }
}
