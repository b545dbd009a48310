/*
 * Drives a paged curriculum list screen by turning search calls into LiveData for results and for
 * loading, empty, error and filtersActive flags. A first-page search goes through requestInput,
 * whose mapping clears the list and then feeds pageInput; later pages go straight to pageInput,
 * where switchMap fetches a page from CurriculumRepository and unwraps its items. hasMore and
 * pagingInProgress gate search so that one later page is requested at a time and none after a page
 * reports no more. A separate sortInput chain forwards sort queries to the repository.
 */
package app.curriculum2;

import static androidx.lifecycle.Transformations.map;
import static androidx.lifecycle.Transformations.switchMap;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.arch.core.util.Function;
import androidx.core.util.Pair;

public class CurriculumListViewModel extends AndroidViewModel
{
    /**
     * Set from each fetched page and reset to true by a first-page search; while false, search
     * ignores requests for later pages.
     */
    private boolean hasMore = true;
    /**
     * True from a later-page request until its items reach the results observer; first-page
     * searches never set it.
     */
    private boolean pagingInProgress = false;

    private final MutableLiveData loadingState;
    private final MutableLiveData filtersActive;
    private final MutableLiveData emptyState;
    private final MutableLiveData errorState;
    private final MediatorLiveData results;
    private final MutableLiveData requestInput;
    private final MutableLiveData pageInput;

    /**
     * Both chains are created once in the constructor and only run while results has an active
     * observer, because MediatorLiveData observes its sources only then.
     */
    private LiveData initialFilter;
    private LiveData curriculumList;


    public CurriculumListViewModel(Application application)
    {
        super(application);

        loadingState   = new MutableLiveData<>();
        filtersActive  = new MutableLiveData<>();
        emptyState     = new MutableLiveData<>();
        errorState     = new MutableLiveData<>();
        results        = new MediatorLiveData<>();
        requestInput   = new MutableLiveData<>();
        pageInput      = new MutableLiveData<>();


        ///////// INITIAL FILTER /////////
        initialFilter = map(requestInput, new Function<Filter,Pair<Filter,List>>() {
            @Override
            public Pair<Filter,List> apply(Filter filter)
            {
                loadingState.setValue(true);
                filtersActive.setValue(false);
                emptyState.setValue(false);

                List result = new ArrayList();
                return new Pair<>(filter,result);
            }
        });

        results.addSource(initialFilter, new Observer<Pair<Filter,List>> () {
            @Override
            public void onChanged(Pair<Filter,List> response)
            {
                loadingState.setValue(false);
                filtersActive.setValue(false);
                emptyState.setValue(false);

                if (response == null) return;

                // An enabled filter with an empty name stops here with the empty state and no
                // fetch: search with enabled true, page 0 and name "" shows empty, while the same
                // call with enabled false still fetches.
                if (response.first.enabled && TextUtils.isEmpty(response.first.name))
                {
                    emptyState.setValue(true);
                    return;
                }

                Filter filter = response.first;
                List list     = response.second;
                // Publishing the empty list first clears earlier results; setting pageInput then
                // starts the fetch through the switchMap below.
                results.setValue(list);

                pageInput.setValue(filter);

            }
        });


        ///////// CURRICULUM LIST /////////
        curriculumList = switchMap(pageInput, new Function<Filter,LiveData<List<Curriculum>>>() {
            @Override
            public LiveData<List<Curriculum>> apply(Filter filter)
            {
                long id= filter.id;
                int limit=filter.limit;
                int offset=filter.offset;
                int category=filter.category;
                int page =filter.page;
                HashMap filters=filter.filters;
                String searchTerm=filter.name;
                String keyword=filter.keyword;


                // Page 0 shows the loading flag and later pages set filtersActive instead: page 0
                // gives loading true and filtersActive false, page 2 gives false and true.
                loadingState.setValue(page==0);
                filtersActive.setValue(page>0);
                emptyState.setValue(false);

                LiveData curriculumList = CurriculumRepository.fetchPage(page, searchTerm, offset, limit, category,keyword,filters);
                LiveData mapTransformation = map(curriculumList, new Function<CurriculumPage,List<Curriculum>>()
                {
                    @Override
                    public List apply(CurriculumPage response)
                    {
                        // A null page counts as an error and yields an empty list, leaving hasMore
                        // unchanged.
                        if (response==null)
                        {
                            errorState.setValue(true);
                            return new ArrayList<>();
                        }

                        // Kept so the next search call can stop paging once the repository reports
                        // no more items.
                        hasMore = response.hasMore();

                        return response.getItems();
                    }
                });

                return mapTransformation;
            }
        });

        results.addSource(curriculumList, new Observer<List<Curriculum>>()
        {
            @Override
            public void onChanged(List<Curriculum> items)
            {
                // Each page replaces the value of results with that page's items; nothing here
                // merges them with earlier pages.
                results.setValue(items);
                // Clearing the flag only after items arrive is what lets the next later-page
                // search through.
                pagingInProgress = false;

                loadingState.setValue(false);
                filtersActive.setValue(false);

                // Only a first page sets the empty state, so an empty later page does not show it.
                if (pageInput.getValue()!=null && ((Filter)pageInput.getValue()).page==0)
                {
                    emptyState.setValue(items.isEmpty());
                }
            }
        });


    }




    
    ///////// SORT RESULTS/////////
    private final MutableLiveData sortInput = new MutableLiveData();
    /**
     * Each sort query pair is passed to CurriculumRepository.sortResults, and the inner map
     * forwards its values unchanged; a newer query replaces the previous source.
     */
    private final LiveData sortedResults = switchMap(sortInput, new Function<Pair<Long,Long>,LiveData<Pair<Long,Long>>>() {
        @Override
        public LiveData<Pair<Long,Long>> apply(Pair<Long,Long> query)
        {
            LiveData sortedList = CurriculumRepository.sortResults(query.first, query.second);
            return map(sortedList, new Function<Pair<Long,Long>,Pair<Long,Long>>() {
                @Override
                public Pair<Long,Long> apply(Pair<Long,Long> sortedList)
                {
                    return sortedList;
                }
            });
        }
    });



    /**
     * Page 0 resets hasMore, so a new search goes out even after a previous list ended, but any
     * call is dropped while a later page is still loading. postValue lets this run on any thread;
     * if several values are posted before the main thread handles them, only the last is
     * delivered.
     */
    public void search(long id, boolean enabled, int page, String name, int offset, int limit, int category, String keyword, HashMap filters)
    {
        if (page==0)
        {
            hasMore = true;
        }

        if (!pagingInProgress && hasMore)
        {
            if (page==0)
            {
                requestInput.postValue(new Filter(id, enabled, page, name, offset, limit, category,keyword,filters));
            }
            else
            {
                pagingInProgress = true;
                pageInput.postValue(new Filter(id, enabled, page, name, offset, limit, category,keyword,filters));
            }
        }
    }

    public LiveData getResults(){
        return results;
    }
    public MutableLiveData getEmptyState(){
        return emptyState;
    }

    public LiveData getSortedResults(){
        return sortedResults;
    }
    public MutableLiveData getErrorState(){
        return errorState;
    }
    public MutableLiveData getLoadingState(){
        return  loadingState;
    }
    public LiveData getFiltersActive(){
        return  filtersActive;
    }

    /**
     * Clears the three state flags through postValue so it can be called off the main thread;
     * results, hasMore and pagingInProgress are left as they are.
     */
    public void reset(){
        loadingState.postValue(false);
        filtersActive.postValue(false);
        emptyState.postValue(false);
    }


    /**
     * Snapshot of one search call carried through requestInput and pageInput; its page decides
     * both which input search posts to and which indicators the chains show.
     */
    private class Filter
    {
        final long id;
        final boolean enabled;
        final int page;
        final String name;
        final int offset;
        final int limit;
        final int category;
        final String keyword;
        final HashMap filters;

        public Filter(long id, boolean enabled, int page, String name, int offset, int limit, int category,String keyword, HashMap filters)
        {
            this.id=id;
            this.enabled = enabled;
            this.page = page;
            this.name = name;
            this.offset = offset;
            this.limit = limit;
            this.category=category;
            this.keyword=keyword;
            this.filters=filters;
        }
    }

}
