/*
 * Lists member names in a ListView and pages through them as the user scrolls. Reaching the bottom
 * asks the activity, which must implement Listener, for the next page. showMembers then appends
 * that page, or, when no page was asked for, replaces the list with a first page. loadingMore
 * allows only one page request at a time, and hasMore stops paging after an empty page.
 */
package core.pelviria.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import members.Member;

import java.util.ArrayList;

/**
 * The group card's Members tab: the members' names, a page at a time; scrolling to the end asks
 * the card for the next page.
 */
public class MembersFragment extends Fragment {

    public interface Listener {
        void onMembersRefreshRequested();

        void onMembersPageRequested(int page);
    }

    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int page;
    private boolean loadingMore;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > 0 stops an empty list from asking for a page. For example, first 10,
                // visible 5 and total 15 give 15 >= 15, so page 1 is requested.
                if (hasMore && !loadingMore && total > 0 && first + visible >= total) {
                    loadingMore = true;
                    ((Listener) requireActivity()).onMembersPageRequested(++page);
                }
            }
        });
        return list;
    }

    /** The page that came: the next page when one was asked for, else the first. */
    public void showMembers(ArrayList members) {
        // When no page request is pending, the list is taken as a new first page: the old names
        // are removed and the page counter goes back to 0.
        if (!loadingMore) {
            names.clear();
            page = 0;
        }
        loadingMore = false;
        // An empty page ends paging. Since hasMore starts false, nothing is requested until a
        // non-empty page has arrived.
        hasMore = !members.isEmpty();
        for (Object member : members) {
            // Each item is cast to Member, and any other type throws ClassCastException.
            names.add(((Member) member).getName());
        }
        adapter.notifyDataSetChanged();
    }
}
