/*
 * A search box, a recent-searches panel and a ViewPager of result tabs. Typing is debounced: each
 * change moves a deadline one second ahead and posts a check one second later. Only a check that
 * runs after the latest deadline, with a query of three or more characters, pushes the query into
 * every tab fragment, clearing each and loading the visible one. Shorter input shows SearchHistory
 * entries in reverse order. SearchPagerAdapter builds one results fragment per tab name from the
 * static searchState. It also records the instantiated fragments by name, so both the debounce
 * check and page selection can reach them.
 */
package core.pelviria.globalSearch;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.SearchHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import miraro.pelviria.R;

public class GlobalSearchFragment extends CategoryFragment implements ViewPager.OnPageChangeListener {
    private Handler handler;
    private EditText searchInput;
    private ImageView clearButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static so the static nested adapter can read it in getItem. It is assigned in onCreateView
     * before the adapter is created.
     */
    private static SearchState searchState;
    /**
     * Time in milliseconds before which posted search checks do nothing.
     */
    private long debounceUntil;
    private SearchPagerAdapter pagerAdapter;
    private RelativeLayout transitionLayout;
    private RecyclerView recentList;
    private RecentSearchesAdapter recentAdapter;
    private RelativeLayout recentLayout;
    private TextView clearHistoryButton;
    private TextView emptyHistoryText;
    private TextView recentSearchesTitle;

    public static GlobalSearchFragment newInstance(SearchState state) {
        Bundle args = new Bundle();
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list from SearchHistory is reversed, so its last stored entry comes first. An empty
     * history shows the no-recent-searches text.
     */
    private void loadRecentSearches() {
        recentLayout.setVisibility(View.VISIBLE);
        List<String> recentSearches = SearchHistory.getAll();
        Collections.reverse(recentSearches);
        recentAdapter.setItems(recentSearches);
        emptyHistoryText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_global_search, null);

        // Same restore order as the results fragments: saved state first, arguments otherwise.
        if (savedInstanceState != null)
            searchState = (SearchState) savedInstanceState.getSerializable("state");
        else
            searchState = (SearchState) getArguments().getSerializable("state");
        handler = new Handler();
        transitionLayout = v.findViewById(R.id.global_search_root);
        clearButton = v.findViewById(R.id.clear_search_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher with length 0, which shows recent searches
                // and sets the query to "".
                searchInput.setText("");
            }
        });

        searchInput = v.findViewById(R.id.search_edit_text);
        searchInput.setTypeface(AppUtils.defaultTypeface);
        searchInput.setText(searchState.query);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches run only once typing has paused for a second
                debounceUntil = System.currentTimeMillis() + 1000;

                TransitionManager.beginDelayedTransition(transitionLayout);

                // For example, "ab" shows recent searches and returns without posting a check,
                // leaving the previous query in place. "abc" stores the query and hides the panel.
                // Deleting back to "" stores "" and still posts a check, but that check needs
                // three characters and loads nothing.
                if (s.length() >= 3) {
                    searchState.query = s.toString();

                    recentLayout.setVisibility(View.GONE);
                } else if (s.length() < 3) {
                    recentLayout.setVisibility(View.VISIBLE);
                    List<String> recentSearches = SearchHistory.getAll();
                    Collections.reverse(recentSearches);
                    recentAdapter.setItems(recentSearches);
                    emptyHistoryText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);

                    if (s.length() != 0) {
                        return;
                    }
                    searchState.query = "";
                }

                // If keys are typed at 0 ms and 600 ms, the deadline becomes 1600 ms. The check
                // posted first runs at about 1000 ms, finds the deadline still ahead, and stops;
                // only the later check can go on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() > debounceUntil && searchState.query.length() >= 3) {
                            // Every instantiated tab is cleared and given the new query, but only
                            // the one whose user-visible hint is set loads now. The others load
                            // when onPageSelected calls loadResultsIfEmpty.
                            for (BaseSearchResultsFragment f : SearchPagerAdapter.getFragmentsByTab(pagerAdapter).values()) {
                                f.clearResults();
                                f.params.query = searchState.query;
                                if (f.getUserVisibleHint()) {
                                    f.loadResultsIfEmpty();
                                }
                                
                                TransitionManager.beginDelayedTransition(transitionLayout);
                                recentLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Gaining focus shows recent searches only while the input is shorter than three
        // characters; any other focus change hides them.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TransitionManager.beginDelayedTransition(transitionLayout);
                if (hasFocus && searchInput.getText().length() < 3) {
                    loadRecentSearches();
                } else {
                    recentLayout.setVisibility(View.GONE);
                }
            }
        });

        viewPager = v.findViewById(R.id.search_view_pager);
        tabLayout = v.findViewById(R.id.search_tabs);
        // Four pages on each side of the current one stay alive, so with the four tab names the
        // adapter knows, every tab fragment stays instantiated and present in the adapter's map.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), searchState.tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        recentLayout = v.findViewById(R.id.recent_searches_layout);
        recentList = v.findViewById(R.id.recent_searches_list);

        recentAdapter = new RecentSearchesAdapter();

        // Filling the input runs the text watcher, so picking an entry of three or more characters
        // leads to a search; the cursor is moved to the end.
        recentAdapter.setOnRecentSearchListener(new RecentSearchesAdapter.OnRecentSearchListener() {
            @Override
            public void onRecentSearchSelected(String searchText) {
                searchInput.setText(searchText);
                searchInput.setSelection(searchText.length());
            }
        });

        // Hidden at first; the delayed runnable below or a focus change shows it.
        recentLayout.setVisibility(View.GONE);
        recentList.setAdapter(recentAdapter);
        recentList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        recentSearchesTitle = v.findViewById(R.id.recent_searches_title);
        recentSearchesTitle.setText(AppUtils.translate("Recent Searches"));
        clearHistoryButton = v.findViewById(R.id.clear_history_button);
        clearHistoryButton.setText(AppUtils.translate("Clear history"));
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is read again after clearing, so the list and the empty text show what
                // SearchHistory now holds.
                SearchHistory.clear();
                List<String> recentSearches = SearchHistory.getAll();
                Collections.reverse(recentSearches);

                TransitionManager.beginDelayedTransition(transitionLayout);
                recentAdapter.setItems(recentSearches);

                emptyHistoryText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        emptyHistoryText = v.findViewById(R.id.no_recent_searches_text);
        emptyHistoryText.setText(AppUtils.translate("No recent searches"));

        // A positive group id means a group search, which gets its own hint and hides the tabs.
        if (searchState.groupId > 0) {
            searchInput.setHint(AppUtils.translate("Search Group Library"));
            tabLayout.setVisibility(View.GONE);
        } else {
            searchInput.setHint(AppUtils.translate("Type to search (min 3 characters)"));
            tabLayout.setVisibility(View.VISIBLE);
        }
        searchInput.requestFocus();

        // After 300 ms the initial tab is selected by its name and recent searches are shown,
        // giving the pager time to set up its pages first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(pagerAdapter.tabs.indexOf(searchState.initialTab));
                loadRecentSearches();
            }
        }, 300);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved state includes the last query that had three or more characters.
        outState.putSerializable("state", searchState);
    }

    @Override
    public void onPageSelected(int position) {
        // The map's values come in the order the adapter first instantiated each tab, and the
        // position is used as an index into that order.
        BaseSearchResultsFragment f = new ArrayList<>(SearchPagerAdapter.getFragmentsByTab(pagerAdapter).values()).get(position);

        f.loadResultsIfEmpty();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Scope, owner and group are copied into every tab's SearchParams. The tabs list gives page
     * order by name, initialTab names the page selected first, and query keeps the last query of
     * three or more characters, or "".
     */
    public static class SearchState implements Serializable {
        public SearchState(int scope, long ownerId, long groupId, List<String> tabs, String initialTab) {
            this.scope = scope;
            this.ownerId = ownerId;
            this.groupId = groupId;
            this.tabs = tabs;
            this.initialTab = initialTab;
        }

        final String initialTab;

        final List<String> tabs;

        final int scope;

        final long ownerId;

        final long groupId;

        String query = "";
    }

    public static class SearchPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Filled in instantiateItem. A LinkedHashMap keeps first-insertion order, and putting the
         * same tab again replaces the fragment without changing its place.
         */
        private LinkedHashMap<String, BaseSearchResultsFragment> tabFragments = new LinkedHashMap<>();

        final List<String> tabs;

        public SearchPagerAdapter(FragmentManager fm, List<String> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Application_Pelviria.getInstance();

            String res = "";

            switch (tabs.get(position)) {
                case "library":
                    res = AppUtils.translate("Library");
                    break;
                case "courses":
                    res = AppUtils.translate("Courses");
                    break;
                case "events":
                    res = AppUtils.translate("Events");
                    break;
                case "curricula":
                    res = AppUtils.translate("Learning paths");
                    break;
            }

            return res;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wrapping the superclass call records the live fragment, including one that
            // FragmentStatePagerAdapter brings back from saved state rather than creating through
            // getItem.
            BaseSearchResultsFragment f = (BaseSearchResultsFragment) super.instantiateItem(container, position);

            tabFragments.put(tabs.get(position), f);

            return f;
        }

        @Override
        public Fragment getItem(int position) {
            Application_Pelviria.getInstance().getAcademy();

            BaseSearchResultsFragment frag = null;

            // Each known tab name gets its own results fragment and type number, with scope, owner
            // and group taken from searchState; any other name returns null.
            switch (tabs.get(position)) {
                case "library":
                    frag = LibrarySearchFragment.newInstance(new BaseSearchResultsFragment.SearchParams(4, searchState.scope, searchState.ownerId, searchState.groupId));
                    break;
                case "courses":
                    frag = CoursesSearchFragment.newInstance(new BaseSearchResultsFragment.SearchParams(0, searchState.scope, searchState.ownerId, searchState.groupId));
                    break;
                case "events":
                    frag = EventsSearchFragment.newInstance(new BaseSearchResultsFragment.SearchParams(2, searchState.scope, searchState.ownerId, searchState.groupId));
                    break;
                case "curricula":
                    frag = CurriculaSearchFragment.newInstance(new BaseSearchResultsFragment.SearchParams(1, searchState.scope, searchState.ownerId, searchState.groupId));
                    break;
            }

            return frag;
        }

        /**
         * Returns the adapter's live map rather than a copy, so callers see fragments as they are
         * instantiated.
         */
        public static LinkedHashMap<String, BaseSearchResultsFragment> getFragmentsByTab(core.pelviria.globalSearch.GlobalSearchFragment.SearchPagerAdapter adapter) {
            return adapter.tabFragments;
        }
    }
}
