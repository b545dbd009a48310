/*
 * Each method starts one network task with the caller's filter map and returns a MutableLiveData
 * that receives exactly one value when that task's callback fires. Every method except
 * fetchOptions sends the task's JSON through the model's fromJson on success, or builds an empty
 * model with error or no-connection flags on failure, so observers always get an object of one
 * type. fetchOptions builds its EventFilterSet by hand from the response, adding a sorting group,
 * an optional language group placed first, and a default course filter. No state is shared between
 * calls, and each call makes a new task and a new LiveData.
 */
package core.pelviria.events.eventCard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.event.EventAgendaTask;
import app.event.EventBasicInfoTask;
import app.event.EventDetailedInfoTask;
import app.event.EventDetails;
import app.event.EventEquivalentsTask;
import app.event.EventInfo;
import app.event.EventListResponse;
import app.event.EventMaterialFiltersTask;
import app.event.EventMaterialsTask;
import app.event.EventMembersResponse;
import app.event.EventPostTask;
import app.event.EventSchedule;
import equivalencies.EquivalenciesState;

import filters.CourseFilter;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.FilterOption;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventCardFetcher {

    /**
     * Starts an EventAgendaTask and returns its LiveData at once, before any value is set; the
     * result arrives later as an EventSchedule, whatever the outcome.
     */
    protected static LiveData fetchSummary(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventAgendaTask basicInfoTask = new EventAgendaTask(filters, new HttpHelper.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // On success the whole response is parsed by EventSchedule.fromJson and pushed
                // with setValue, so this callback must run on the main thread.
                EventSchedule summary = EventSchedule.fromJson(response);
                liveData.setValue(summary);
            }

            @Override
            public void onError(String errorMessage) {
                // A server failure still emits a model, not null: noConnection is false and the
                // error code and message are fixed, so observers tell a failure from being offline
                // by the flag alone and never see errorMessage.
                EventSchedule summary = new EventSchedule();
                summary.setNoConnection(false);
                summary.setErrorCode(-1000);
                summary.setErrorMessage("Communication with server failed");
                liveData.setValue(summary);
            }

            @Override
            public void onNoConnection() {
                // When offline, only the noConnection flag is set; no error code or message is
                // filled in.
                EventSchedule summary = new EventSchedule();
                summary.setNoConnection(true);
                liveData.setValue(summary);
            }

            @Override
            public void onStart() {
            }
        });
        // The task runs after the callback is attached, and the method returns without waiting, so
        // the LiveData is still empty at return.
        basicInfoTask.execute();
        return liveData;
    }

    /**
     * Same pattern as fetchSummary, but an EventDetailedInfoTask produces an EventDetails, with
     * the same -1000 failure model and offline flag.
     */
    protected static LiveData fetchDetails(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventDetailedInfoTask offsetTask = new EventDetailedInfoTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventDetails details = EventDetails.fromJson(response);
                liveData.setValue(details);
            }

            @Override
            public void onError(String errorMessage) {
                EventDetails details = new EventDetails();
                details.setNoConnection(false);
                details.setErrorCode(-1000);
                details.setErrorMessage("Communication with server failed");
                liveData.setValue(details);
            }

            @Override
            public void onNoConnection() {
                EventDetails details = new EventDetails();
                details.setNoConnection(true);
                liveData.setValue(details);
            }

            @Override
            public void onStart() {
            }
        });
        offsetTask.execute();
        return liveData;
    }

    /**
     * Same pattern, with an EventEquivalentsTask whose response becomes an EquivalenciesState.
     */
    protected static LiveData fetchSchedule(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventEquivalentsTask equivalentsTask = new EventEquivalentsTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EquivalenciesState schedule = EquivalenciesState.fromJson(response);
                liveData.setValue(schedule);
            }

            @Override
            public void onError(String errorMessage) {
                EquivalenciesState schedule = new EquivalenciesState();
                schedule.setNoConnection(false);
                schedule.setErrorCode(-1000);
                schedule.setErrorMessage("Communication with server failed");
                liveData.setValue(schedule);
            }

            @Override
            public void onNoConnection() {
                EquivalenciesState schedule = new EquivalenciesState();
                schedule.setNoConnection(true);
                liveData.setValue(schedule);
            }

            @Override
            public void onStart() {
            }
        });
        equivalentsTask.execute();
        return liveData;
    }

    /**
     * Same pattern, with an EventMaterialsTask whose response becomes an EventListResponse.
     */
    protected static LiveData fetchRoster(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventMaterialsTask materialsTask = new EventMaterialsTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventListResponse materials = EventListResponse.fromJson(response);
                liveData.setValue(materials);
            }

            @Override
            public void onError(String errorMessage) {
                EventListResponse materials = new EventListResponse();
                materials.setNoConnection(false);
                materials.setErrorCode(-1000);
                materials.setErrorMessage("Communication with server failed");
                liveData.setValue(materials);
            }

            @Override
            public void onNoConnection() {
                EventListResponse materials = new EventListResponse();
                materials.setNoConnection(true);
                liveData.setValue(materials);
            }

            @Override
            public void onStart() {
            }
        });
        materialsTask.execute();
        return liveData;
    }

    /**
     * Same pattern, with an EventPostTask whose response becomes an EventMembersResponse.
     */
    protected static LiveData fetchRegistration(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventPostTask postTask = new EventPostTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventMembersResponse members = EventMembersResponse.fromJson(response);
                liveData.setValue(members);
            }

            @Override
            public void onError(String errorMessage) {
                EventMembersResponse members = new EventMembersResponse();
                members.setNoConnection(false);
                members.setErrorCode(-1000);
                members.setErrorMessage("Communication with server failed");
                liveData.setValue(members);
            }

            @Override
            public void onNoConnection() {
                EventMembersResponse members = new EventMembersResponse();
                members.setNoConnection(true);
                liveData.setValue(members);
            }

            @Override
            public void onStart() {

            }
        });
        postTask.execute();
        return liveData;
    }

    /**
     * Unlike the other methods, a failure here emits null instead of a flagged model, so observers
     * of this LiveData must handle a null value.
     */
    protected static LiveData fetchOptions(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventMaterialFiltersTask materialFiltersTask = new EventMaterialFiltersTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // Created before the null check, so a null response still emits an EventFilterSet,
                // with no filter groups and no course filter set.
                EventFilterSet eventFilterSet = new EventFilterSet();
                if (response != null) {
                    ArrayList options = new ArrayList();
                    ArrayList filterGroups = new ArrayList();
                    FilterGroup filterGroup = new FilterGroup();
                    CourseFilter courseFilter = new CourseFilter();
                    // Overwritten on every sorting option, so it ends as the id of the last
                    // option; for options with ids "date" then "title" it becomes "title". It
                    // stays "" when no options are given, and it is reused below as the default
                    // sort key.
                    String sortBy = "";
                    if (response.has("sortingOptions")) {
                        filterGroup.setTitle(AppUtils.translate("Sorting"));
                        filterGroup.setKey("sort");
                        filterGroup.setType("sorting");
                        JSONArray sortingOptionsArray = response.optJSONArray("sortingOptions");
                        if (sortingOptionsArray != null) {
                            // Each sorting option is offered once ascending and once descending
                            for (int i = 0; i < sortingOptionsArray.length(); i++) {
                                JSONObject sortingOptionObj = sortingOptionsArray.optJSONObject(i);
                                if (sortingOptionObj != null) {
                                    FilterOption sortingOption = new FilterOption();
                                    // A missing id falls back to the literal "id", and a missing
                                    // name below falls back to "name".
                                    sortBy = sortingOptionObj.optString("id", "id");
                                    sortingOption.setValue(sortBy);
                                    sortingOption.setType("title");
                                    sortingOption.setLabel(sortingOptionObj.optString("name", "name"));
                                    sortingOption.setDirection("ASC");
                                    options.add(sortingOption);

                                    // The DESC twin has the same value and label, so two options
                                    // ["date","title"] give four entries: date ASC, date DESC,
                                    // title ASC, title DESC.
                                    FilterOption sortingDescOption = new FilterOption();
                                    sortingDescOption.setValue(sortBy);
                                    sortingDescOption.setType("title");
                                    sortingDescOption.setLabel(sortingOptionObj.optString("name", "name"));
                                    sortingDescOption.setDirection("DESC");
                                    options.add(sortingDescOption);
                                }
                            }
                        }
                    }
                    // The sorting group is added even when "sortingOptions" is absent; it then has
                    // no title, key or type and an empty option list.
                    filterGroup.setOptions(options);
                    filterGroups.add(filterGroup);
                    if (response.has("filters")) {
                        JSONObject filtersObj = response.optJSONObject("filters");
                        if (filtersObj != null && filtersObj.has("languages")) {
                            JSONObject languagesObj = filtersObj.optJSONObject("languages");
                            // The group is built only when "show" is true; a missing or false
                            // "show" skips languages even if options are present.
                            if (languagesObj != null && languagesObj.optBoolean("show", false)) {
                                FilterGroup filterLangs = new FilterGroup();
                                filterLangs.setTitle("");
                                filterLangs.setKey("langId");
                                filterLangs.setType("language");
                                filterLangs.setMultiSelect(false);
                                ArrayList languagesArr = new ArrayList();
                                JSONArray languagesList = languagesObj.optJSONArray("options");
                                if (languagesList != null) {
                                    for (int i = 0; i < languagesList.length(); i++) {
                                        JSONObject languageObj = languagesList.optJSONObject(i);
                                        // Each array entry goes to FilterOption.fromJson as is,
                                        // including an entry that optJSONObject returned as null.
                                        languagesArr.add(FilterOption.fromJson(languageObj));
                                    }
                                }
                                filterLangs.setOptions(languagesArr);
                                // The language filter goes before the sorting group
                                filterGroups.add(0, filterLangs);
                            }
                        }
                    }
                    // The list holds either [sorting] or [language, sorting].
                    eventFilterSet.setFilterGroups(filterGroups);

                    // Default request filters: course id and language "0", sorted DESC by the last
                    // sorting id. With last id "title" this gives {cId:"0", langId:"0",
                    // sortBy:"title", sort:"DESC"}, matching the sortBy and direction set on
                    // courseFilter.
                    HashMap coursesFilters = new HashMap();
                    coursesFilters.put("cId", "0");
                    coursesFilters.put("langId", "0");
                    coursesFilters.put("sortBy", sortBy);
                    coursesFilters.put("sort", "DESC");
                    courseFilter.setSortDirection("DESC");
                    courseFilter.setSortBy(sortBy);
                    courseFilter.setFilters(coursesFilters);
                    eventFilterSet.setCourseFilter(courseFilter);
                }
                liveData.setValue(eventFilterSet);
            }

            @Override
            public void onError(String errorMessage) {
                liveData.setValue(null);
            }

            @Override
            public void onNoConnection() {

            }

            @Override
            public void onStart() {

            }
        });
        materialFiltersTask.execute();
        return liveData;
    }

    /**
     * Same pattern as fetchSummary, with an EventBasicInfoTask whose response becomes an
     * EventInfo.
     */
    protected static LiveData fetchWaitList(HashMap filters) {
        final MutableLiveData liveData = new MutableLiveData();
        EventBasicInfoTask postTask = new EventBasicInfoTask(filters, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventInfo info = EventInfo.fromJson(response);
                liveData.setValue(info);
            }

            @Override
            public void onError(String errorMessage) {
                EventInfo info = new EventInfo();
                info.setNoConnection(false);
                info.setErrorCode(-1000);
                info.setErrorMessage("Communication with server failed");
                liveData.setValue(info);
            }

            @Override
            public void onNoConnection() {
                EventInfo info = new EventInfo();
                info.setNoConnection(true);
                liveData.setValue(info);
            }

            @Override
            public void onStart() {
            }
        });
        postTask.execute();
        return liveData;
    }
}
