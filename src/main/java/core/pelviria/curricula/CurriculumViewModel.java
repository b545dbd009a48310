/*
 * Exposes curriculum screen data as LiveData streams, each driven by a private trigger that holds
 * a map of request parameters. The public load methods build these maps from the stored
 * curriculumId and investmentId and post them to a trigger. The trigger's switchMap then calls a
 * fetch method, which starts a network task and returns a fresh LiveData that the task's callbacks
 * fill. Most fetch methods emit a loading placeholder, then either a parsed model or an error
 * model with code -1000; the filters, enrolled and section fetches emit null or false instead.
 * Callers set the ids before calling any load method.
 */
package core.pelviria.curricula;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import filters.CourseFilter;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.FilterOption;

import app.curriculum.BlockPage;
import app.curriculum.CurriculumDetails;
import app.curriculum.CurriculumDetailsTask;
import app.curriculum.CurriculumInfo;
import app.curriculum.CurriculumInitTask;
import app.curriculum.CurriculumListResponse;
import app.curriculum.CurriculumManageTask;
import app.curriculum.CurriculumMetricsTask;
import app.curriculum.CurriculumPage;
import app.curriculum.CurriculumProgress;
import app.curriculum.CurriculumStepsTask;
import app.curriculum.EnrolledRequest;
import app.curriculum.InfoRequest;
import app.curriculum.ItemList;
import app.curriculum.ItemPage;
import app.curriculum.LoadingState;
import app.curriculum.MaterialFiltersTask;
import app.curriculum.PrerequisitesTask;
import app.curriculum.ProgressInfo;
import app.curriculum.SectionProgressTask;
import app.curriculum.StatusRequest;
import app.curriculum.SupplementalMaterialTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel, so its streams outlive configuration changes, and every request reuses
 * whatever ids were last set through the setters.
 */
public class CurriculumViewModel extends AndroidViewModel {

    /**
     * Each trigger holds the latest request map. Posting a new map makes the matching switchMap
     * stop observing the previous fetch's LiveData and subscribe to a new one, so a late response
     * from an older request is no longer delivered.
     */
    private final MutableLiveData<HashMap<String, String>> curriculumTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> itemsTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> filtersTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> searchTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> pageTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> pagedTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> statusTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> enrolledTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> blocksTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> progressTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> sectionTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> infoTrigger = new MutableLiveData<>();
    /**
     * searchText and hasMoreData are kept only for the screen to store and read back; no load
     * method here reads or updates them.
     */
    private String searchText = "";
    private boolean hasMoreData = true;
    /**
     * Both ids default to 0. curriculumId is always sent, even when 0, while investmentId is added
     * as "invId" only when it is positive.
     */
    private long curriculumId, investmentId;
    /**
     * Holds the accumulated result of the blocks stream: the sections from every page loaded since
     * the last offset-0 request.
     */
    private CurriculumPage cachedPage;

    /**
     * The identity map passes each fetched value through unchanged. This stream is public, while
     * the others are protected.
     */
    public final LiveData<CurriculumInfo> curriculumInfo = Transformations.switchMap(infoTrigger, t -> Transformations.map(fetchCurriculumInfo(t), t1 -> t1));

    protected final LiveData<CurriculumDetails> curriculumDetails =
            Transformations.switchMap(curriculumTrigger, t -> Transformations.map(fetchCurriculum(t), t1 -> t1));
    protected final LiveData<ItemList> itemsData =
            Transformations.switchMap(itemsTrigger, t -> Transformations.map(fetchItemList(t), t1 -> t1));
    protected final LiveData<EventFilterSet> filtersData =
            Transformations.switchMap(filtersTrigger, t -> Transformations.map(fetchFilters(t), t1 -> t1));
    protected final LiveData<CurriculumListResponse> searchResults =
            Transformations.switchMap(searchTrigger, t -> Transformations.map(fetchSearchResults(t), t1 -> t1));
    protected final LiveData<BlockPage> pageData =
            Transformations.switchMap(pageTrigger, t -> Transformations.map(fetchBlockPage(t), t1 -> t1));
    protected final LiveData<ItemPage> pagedItems =
            Transformations.switchMap(pagedTrigger, t -> Transformations.map(fetchItemPage(t), t1 -> t1));
    // Pages after the first are appended to the previously loaded sections
    protected final LiveData<CurriculumPage> blocksData =
            Transformations.switchMap(blocksTrigger, t -> {
                // Parsed once per trigger, before the fetch starts, so every value from that fetch
                // is merged using the same offset; loadBlocks always supplies this key.
                int offset = Integer.parseInt(t.get("offset"));
                return Transformations.map(fetchCurriculumPage(t), t1 -> {
                    // A null value is replaced by the last cached page, so observers keep the
                    // sections they already have.
                    if (t1 == null) {
                        return cachedPage;
                    }
                    // Only finished pages with no error message, after emptyToNull, change the
                    // cache. Loading placeholders and error models pass through untouched and
                    // leave the cached sections intact.
                    if (!t1.isLoading() && AppUtils.emptyToNull(t1.getErrorMessage()) == null) {
                        // Example: offset 0 returns sections A,B and becomes the cache; offset 2
                        // then returns C,D, the copied A,B are inserted at index 0 giving A,B,C,D,
                        // and that new page object becomes the cache. The new page's section list
                        // must be non-null and mutable for addAll to work.
                        if (cachedPage != null && offset != 0) {
                            ArrayList oldSections = new ArrayList<>(cachedPage.getSections());
                            t1.getSections().addAll(0, oldSections);
                            cachedPage = t1;
                        } else {
                            cachedPage = t1;
                        }
                        t1 = cachedPage;
                    }
                    return t1;
                });
            });
    protected final LiveData<LoadingState> statusData =
            Transformations.switchMap(statusTrigger, t -> Transformations.map(fetchStatus(t), t1 -> t1));

    protected final LiveData<Boolean> enrolledData =
            Transformations.switchMap(enrolledTrigger, t -> Transformations.map(fetchEnrolled(t), t1 -> t1));

    protected final LiveData<ProgressInfo> progressData =
            Transformations.switchMap(progressTrigger, t -> Transformations.map(fetchProgress(t), t1 -> t1));
    protected final LiveData<CurriculumProgress> sectionData =
            Transformations.switchMap(sectionTrigger, t -> Transformations.map(fetchSection(t), t1 -> t1));


    public CurriculumViewModel(Application application) {
        super(application);
    }

    /**
     * Each call creates its own result LiveData and callback, so a repeated trigger never shares
     * state with an earlier request. Because the callbacks use setValue, they must run on the main
     * thread.
     */
    private LiveData<CurriculumDetails> fetchCurriculum(HashMap<String, String> inputs) {
        MutableLiveData<CurriculumDetails> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CurriculumDetails model = CurriculumDetails.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                CurriculumDetails model = new CurriculumDetails();
                // Error models are marked as not loading so that observers leave the loading state
                // before showing the failure.
                model.setLoading(false);
                // The code -1000 and a fixed message are used for every failure; the message
                // passed to onError is discarded.
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                // The placeholder carries only the loading flag, so observers must check isLoading
                // before reading any content.
                CurriculumDetails model = new CurriculumDetails();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        // The task is started before the LiveData is returned, and its callbacks fill the result
        // later.
        new CurriculumDetailsTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Builds a filter set from the response's "filters" object. The "items" and "languages"
     * objects must both be present even when they are not shown, because getJSONObject throws on a
     * missing key; any such failure is caught and yields null.
     */
    private LiveData<EventFilterSet> fetchFilters(HashMap<String, String> inputs) {
        MutableLiveData<EventFilterSet> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    EventFilterSet filterSet = new EventFilterSet();
                    ArrayList<FilterGroup> filterGroups = new ArrayList<>();
                    JSONObject filters = response.getJSONObject("filters");

                    //items
                    JSONObject items = filters.getJSONObject("items");
                    // A group is added only when its "show" flag is true; a missing flag counts as
                    // false.
                    if(items.optBoolean("show", false)) {
                        FilterGroup filterGroup = new FilterGroup();
                        filterGroup.setTitle("");
                        filterGroup.setKey("cId");
                        // The items group is a single-select dropdown keyed "cId", and each option
                        // is parsed by FilterOption.fromJson in response order.
                        filterGroup.setType("dropdown");
                        filterGroup.setMultiSelect(false);
                        ArrayList<FilterOption> filterOptions = new ArrayList<>();
                        JSONArray jsonArray = items.getJSONArray("options");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FilterOption filterOption = FilterOption.fromJson(jsonArray.getJSONObject(i));
                            filterOptions.add(filterOption);
                        }
                        filterGroup.setOptions(filterOptions);
                        filterGroups.add(filterGroup);
                    }

                    //languages
                    JSONObject languages = filters.getJSONObject("languages");
                    if(languages.optBoolean("show", false)) {
                        FilterGroup filterGroup2 = new FilterGroup();
                        filterGroup2.setTitle("");
                        // The languages group uses the key "langId", which matches the key set on
                        // the default filter below.
                        filterGroup2.setKey("langId");
                        filterGroup2.setType("language");
                        filterGroup2.setMultiSelect(false);
                        ArrayList<FilterOption> filterOptions2 = new ArrayList<>();
                        JSONArray jsonArray = languages.getJSONArray("options");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FilterOption filterOption = FilterOption.fromJson(jsonArray.getJSONObject(i));
                            filterOptions2.add(filterOption);
                        }
                        filterGroup2.setOptions(filterOptions2);
                        // Inserted at index 0, so the languages group comes before the items group
                        // when both are shown.
                        filterGroups.add(0, filterGroup2);
                    }

                    filterSet.setFilterGroups(filterGroups);
                    // The default selection is "0" for both keys, even when one of the groups was
                    // not added.
                    CourseFilter defaultFilter = new CourseFilter();
                    HashMap<String, String> filterMembers = new HashMap<>();
                    filterMembers.put("cId", "0");
                    filterMembers.put("langId", "0");
                    defaultFilter.setFilters(filterMembers);
                    filterSet.setCourseFilter(defaultFilter);

                    result.setValue(filterSet);
                } catch (JSONException e) {
                    AppUtils.logException(e);
                    // A parse failure and a network error both emit null, and no loading
                    // placeholder is sent first, so observers must treat null as failure.
                    result.setValue(null);
                }
            }

            @Override
            public void onError(String message) {
                result.setValue(null);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        };
        new MaterialFiltersTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Follows the same loading/success/error sequence as fetchCurriculum, but starts a
     * CurriculumManageTask and parses a ProgressInfo.
     */
    private LiveData<ProgressInfo> fetchProgress(HashMap<String, String> inputs) {
        MutableLiveData<ProgressInfo> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ProgressInfo model = ProgressInfo.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                ProgressInfo model = new ProgressInfo();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                ProgressInfo model = new ProgressInfo();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new CurriculumManageTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Serves the paged items stream fed by loadPagedItems; the parsed page is emitted as-is, with
     * no merging into earlier pages.
     */
    private LiveData<ItemPage> fetchItemPage(HashMap<String, String> inputs) {
        MutableLiveData<ItemPage> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ItemPage model = ItemPage.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                ItemPage model = new ItemPage();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                ItemPage model = new ItemPage();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new CurriculumMetricsTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Serves pageData. Unlike the blocks stream, each result replaces the previous one, because
     * nothing is cached here.
     */
    private LiveData<BlockPage> fetchBlockPage(HashMap<String, String> inputs) {
        MutableLiveData<BlockPage> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                BlockPage model = BlockPage.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                BlockPage model = new BlockPage();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                BlockPage model = new BlockPage();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new PrerequisitesTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Feeds blocksData, whose mapping merges each finished page into cachedPage; the loading and
     * error models produced here pass through that merge unchanged.
     */
    private LiveData<CurriculumPage> fetchCurriculumPage(HashMap<String, String> inputs) {
        MutableLiveData<CurriculumPage> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CurriculumPage model = CurriculumPage.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                CurriculumPage model = new CurriculumPage();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                CurriculumPage model = new CurriculumPage();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new CurriculumStepsTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Results for a search request; an error model is emitted in the same shape as a successful
     * response, so observers tell them apart by error code.
     */
    private LiveData<CurriculumListResponse> fetchSearchResults(HashMap<String, String> inputs) {
        MutableLiveData<CurriculumListResponse> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CurriculumListResponse model = CurriculumListResponse.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                CurriculumListResponse model = new CurriculumListResponse();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                CurriculumListResponse model = new CurriculumListResponse();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new SupplementalMaterialTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Fetches the item list for the curriculum named in the trigger map, using the same
     * three-state callback pattern.
     */
    private LiveData<ItemList> fetchItemList(HashMap<String, String> inputs) {
        MutableLiveData<ItemList> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ItemList model = ItemList.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                ItemList model = new ItemList();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                ItemList model = new ItemList();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new CurriculumInitTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Emits only true or false, with no loading placeholder.
     */
    private LiveData<Boolean> fetchEnrolled(HashMap<String, String> inputs) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean status = false;
                try {
                    // The result is true only when "status" equals "200", ignoring case. optString
                    // also turns a numeric 200 into "200", so a number matches too, while a
                    // missing key gives "" and so false.
                    status = response.optString("status", "").equalsIgnoreCase("200");
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                // Reached after the try block, so an exception while reading the response still
                // emits false instead of leaving the LiveData empty.
                result.setValue(status);
            }

            @Override
            public void onError(String message) {
                // A network failure is reported the same way as a non-200 status.
                result.setValue(false);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        };
        new EnrolledRequest(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Same three-state pattern; the parsed value comes from LoadingState.fromJson.
     */
    private LiveData<LoadingState> fetchStatus(HashMap<String, String> inputs) {
        MutableLiveData<LoadingState> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingState model = LoadingState.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                LoadingState model = new LoadingState();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                LoadingState model = new LoadingState();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new StatusRequest(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Backs the public curriculumInfo stream; loadInfo never sends "invId", so this request always
     * carries only the curriculum id.
     */
    private LiveData<CurriculumInfo> fetchCurriculumInfo(HashMap<String, String> inputs) {
        MutableLiveData<CurriculumInfo> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CurriculumInfo model = CurriculumInfo.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                CurriculumInfo model = new CurriculumInfo();
                model.setLoading(false);
                model.setErrorCode(-1000);
                model.setErrorMessage("Communication with server failed");
                result.setValue(model);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                CurriculumInfo model = new CurriculumInfo();
                model.setLoading(true);
                result.setValue(model);
            }
        };
        new InfoRequest(inputs, apiCallback).execute();
        return result;
    }

    /**
     * Emits null on error and nothing on start, so observers get no loading signal for section
     * requests and must handle null as failure.
     */
    private LiveData<CurriculumProgress> fetchSection(HashMap<String, String> inputs) {
        MutableLiveData<CurriculumProgress> result = new MutableLiveData<>();
        HttpHelper.ResponseCallback apiCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                CurriculumProgress model = CurriculumProgress.fromJson(response);
                result.setValue(model);
            }

            @Override
            public void onError(String message) {
                result.setValue(null);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        };
        new SectionProgressTask(inputs, apiCallback).execute();
        return result;
    }

    /**
     * postValue can be called from any thread. If several posts happen before the main thread
     * runs, only the last map is delivered, so rapid repeated calls start a single request.
     */
    public void loadCurriculum() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        curriculumTrigger.postValue(inputs);
    }

    public void loadItems() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        itemsTrigger.postValue(inputs);
    }

    /**
     * The same curriculum id is sent under "tpId" here, while loadCurriculum and loadItems send it
     * under "curriculumId".
     */
    public void loadFilters() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tpId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        filtersTrigger.postValue(inputs);
    }

    /**
     * The offset goes to pageData, which keeps no cache, so each offset's page replaces the last
     * one.
     */
    public void loadPage(int offset) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("offset", String.valueOf(offset));
        inputs.put("tpId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        pageTrigger.postValue(inputs);
    }

    /**
     * The filters are copied last, so a filter entry with the same name as "tpId", "offset",
     * "search" or "invId" overrides it. For example, filters {"cId":"5","langId":"0"} add two keys
     * beside the four fixed ones. A null filters map throws at putAll.
     */
    public void search(HashMap<String, String> filters, int offset, String text) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tpId", String.valueOf(curriculumId));
        inputs.put("offset", String.valueOf(offset));
        inputs.put("search", text);
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        inputs.putAll(filters);
        searchTrigger.postValue(inputs);
    }

    /**
     * Sends the ids of both the course and the section, and the result arrives on sectionData.
     */
    public void loadSection(long courseId, long sectionId) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        inputs.put("courseId", String.valueOf(courseId));
        inputs.put("sectionId", String.valueOf(sectionId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        sectionTrigger.postValue(inputs);
    }

    public void loadEnrolled() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tpId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        enrolledTrigger.postValue(inputs);
    }

    public void loadStatus() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tpId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        statusTrigger.postValue(inputs);
    }

    /**
     * This is the only load method that never adds "invId", even when an investment id is set.
     */
    public void loadInfo() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        infoTrigger.postValue(inputs);
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public long getCurriculumId() {
        return curriculumId;
    }

    /**
     * The load methods read the id when they are called, so changing it afterwards does not alter
     * requests that were already posted.
     */
    public void setCurriculumId(long curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * A zero or negative value makes every load method omit "invId".
     */
    public void setInvestmentId(long investmentId) {
        this.investmentId = investmentId;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Only stores the flag; no stream here reads or updates it.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void loadProgress() {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        progressTrigger.postValue(inputs);
    }

    /**
     * The first argument becomes "limit" and the second "page". For example, loadPagedItems(20, 3)
     * sends limit "20" and page "3".
     */
    public void loadPagedItems(int num, int pageNumber) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("tpId", String.valueOf(curriculumId));
        inputs.put("page", String.valueOf(pageNumber));
        inputs.put("limit", String.valueOf(num));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        pagedTrigger.postValue(inputs);
    }

    /**
     * The offset also decides how blocksData merges the result: 0 replaces the cached sections,
     * and any other value appends to them.
     */
    public void loadBlocks(int offset, boolean hasPrev, int prevProgress) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("curriculumId", String.valueOf(curriculumId));
        inputs.put("offset", String.valueOf(offset));
        if (investmentId > 0) inputs.put("invId", String.valueOf(investmentId));
        // The previous-block fields are sent only for later pages. For example, loadBlocks(10,
        // true, 40) adds lastBlocked "true" and lastProgress "40", while loadBlocks(0, true, 40)
        // sends neither.
        if (offset > 0) {
            inputs.put("lastBlocked", hasPrev ? "true" : "false");
            inputs.put("lastProgress", String.valueOf(prevProgress));
        }
        blocksTrigger.postValue(inputs);
    }
}
