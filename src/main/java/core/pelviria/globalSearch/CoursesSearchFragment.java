/*
 * The courses tab of the search screen. loadResults clears the list for offset 0 and shows the
 * empty state for queries shorter than three characters. For the first page it runs an
 * ElementsTask for filter settings, and the onFiltersLoaded callback starts the search; later
 * pages search at once with the filter already held. SearchViewModel LiveData, observed from
 * setupViews, drives the progress bar, the load-more row, the empty and error states, and appends
 * each returned page to params.results. Tapping a result opens the course card with values taken
 * from its CourseSearchInfo.
 */
package core.pelviria.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import filters.CourseFilter;
import filters.ElementsTask;
import filters.EventFilterSet;
import filters.SearchCallback;
import ce.CourseItem;
import core.schoox.course_card.Activity_CourseCard;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.SearchHistory;
import ib.CourseSearchInfo;
import ib.SearchViewModel;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class CoursesSearchFragment extends BaseSearchResultsFragment implements SearchCallback {
    SearchViewModel viewModel;
    /**
     * Created in setupViews and replaced when loaded filter settings include a course filter. Its
     * query string goes with every search request.
     */
    private CourseFilter courseFilter;

    public static CoursesSearchFragment newInstance(BaseSearchResultsFragment.SearchParams params) {
        Bundle args = new Bundle();
        CoursesSearchFragment frag = new CoursesSearchFragment();
        // Stored under "state", the key the base onCreateView reads when there is no saved state.
        args.putSerializable("state", params);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void loadResults(int offset) {
        // A new search starts with a fresh list, which is handed to the adapter before any request
        // so old results disappear right away.
        if (offset == 0) {
            params.results = new ArrayList<>();
            resultsAdapter.setItems(params.results);
        }

        // Queries shorter than three characters never reach the view model; isEmpty also covers
        // null.
        if (TextUtils.isEmpty(params.query) || params.query.length() < 3) {
            updateEmptyState(true);
        } else {
            if (offset == 0) {
                // The first page waits for the filter settings, delivered to onFiltersLoaded
                new ElementsTask("search_courses", this, "", "").execute();
                // The progress bar shows while the filter task runs, because the view model has
                // not been asked for anything yet.
                viewModel.getLoading().postValue(true);
            } else {
                // Later pages reuse the filter fixed for the first page and pass the scroll
                // offset.
                viewModel.search(params.ownerId, true, offset, params.query, "0", params.scope == 0 ? 0 : params.scope, 0, "", "courses", courseFilter.getQuery(), "");
            }
        }
    }

    @Override
    public void onFiltersLoaded(String str) {
        // A null or empty string, a parse that yields null, or a set without a course filter all
        // keep the current filter. The search from offset 0 runs in every case.
        if (str != null && !"".equalsIgnoreCase(str)) {
            EventFilterSet filterSet = EventFilterSet.parse(str);
            if (filterSet != null) {
                if (filterSet.getCourseFilter() != null)
                    courseFilter = filterSet.getCourseFilter();
            }
        }

        viewModel.search(params.ownerId, true, 0, params.query, "0", params.scope == 0 ? 0 : params.scope, 0, "", "courses", courseFilter.getQuery(), "");
    }

    @Override
    protected void setupViews(View v) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_courses_empty, 0, 0);

        // The view model is scoped to this fragment, while observers follow the view lifecycle and
        // stop when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.getLoading().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show == null)
                    return;

                progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getLoadMoreEnabled().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean canLoad) {
                if (canLoad == null)
                    return;

                resultsAdapter.setLoadMoreEnabled(canLoad);
                // A full refresh, because the load-more row appears or disappears at the end of
                // the list.
                resultsAdapter.notifyDataSetChanged();
            }
        });
        viewModel.getShowEmpty().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if (s == null)
                    return;

                updateEmptyState(s);
            }
        });
        viewModel.getShowError().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show != null && show)
                    AppUtils.showErrorMessage(getPelviriaActivity());
            }
        });
        viewModel.getCourses().observe(this.getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List courses) {
                if (courses == null)
                    return;

                // Only non-empty pages are logged and added to history, with "+" turned into
                // spaces first. Every page is appended, since offset 0 has already emptied the
                // list.
                if (!courses.isEmpty()) {
                    logSearchEvent(params.query, courses.size());
                    SearchHistory.add(params.query.replace("+", " "));
                }

                params.results.addAll(CourseItem.fromList(courses));
                resultsAdapter.setItems(params.results);
            }
        });

        // Set up after the observers and before initialize, so a filter exists by the time
        // searches start.
        courseFilter = new CourseFilter();

        viewModel.initialize();
    }

    @Override
    protected int getLoadMoreThreshold() {
        return 5;
    }

    @Override
    protected void onResultClick(CourseItem item) {
        // The position is the item's index among all results loaded so far, or -1 if the item is
        // not among them.
        logResultClick(params.query, params.results.indexOf(item));

        Intent intentPreview = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", (int) item.id);
        bundle.putString("courseTitle", item.title);
        bundle.putString("imageUrl", item.imageUrl);
        // The item's data is read as CourseSearchInfo for progress and coupon.
        bundle.putInt("progress", ((CourseSearchInfo) item.data).getProgress());
        bundle.putString("coupon", ((CourseSearchInfo) item.data).getCoupon());
        intentPreview.putExtras(bundle);
        this.startActivity(intentPreview);
    }

    /**
     * The text depends only on whether a query exists; the flag only switches visibility.
     */
    protected void updateEmptyState(boolean s) {
        if (TextUtils.isEmpty(params.query))
            retryButton.setText(AppUtils.translate("Results will be shown here"));
        else
            retryButton.setText(AppUtils.translate("No courses to show"));

        retryButton.setVisibility(s ? View.VISIBLE : View.INVISIBLE);
    }
}
