/*
 * Exposes event-card data as LiveData that reload when a load method is called. Each load method
 * builds a string filter map and posts it to a private trigger; switchMap passes that map to the
 * matching EventCardFetcher method and switches the public LiveData to the new result. The observe
 * methods wrap each fetch in a map that only casts the value to its model type. Trigger and result
 * are linked only by these field initialisers, so the result LiveData must be observed for fetches
 * to run.
 */
package core.pelviria.events.eventCard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.event.EventDetails;
import app.event.EventInfo;
import app.event.EventListResponse;
import app.event.EventMembersResponse;
import app.event.EventSchedule;

import equivalencies.EquivalenciesState;
import filters.EventFilterSet;

import core.schoox.utils.Application_Pelviria;

import java.util.HashMap;

public class EventCardViewModel extends AndroidViewModel {

    private final MutableLiveData eventInfoTrigger = new MutableLiveData();
    /**
     * switchMap calls the fetcher once for each new trigger value while the result is observed,
     * and drops the previous source, so a late reply to an older request is not delivered.
     */
    protected final LiveData<EventInfo> eventInfo = Transformations.switchMap(eventInfoTrigger, filters -> observeWaitList((HashMap) filters));
    private final MutableLiveData eventStatusTrigger = new MutableLiveData();
    protected final LiveData<EventDetails> eventStatus = Transformations.switchMap(eventStatusTrigger, filters -> observeDetails((HashMap) filters));
    private final MutableLiveData eventDataTrigger = new MutableLiveData();
    public final LiveData<EventSchedule> eventData = Transformations.switchMap(eventDataTrigger, filters -> observeSummary((HashMap) filters));
    private final MutableLiveData eventContextTrigger = new MutableLiveData();
    public final LiveData<EquivalenciesState> eventContext = Transformations.switchMap(eventContextTrigger, filters -> observeSchedule((HashMap) filters));
    private final MutableLiveData eventOffsetTrigger = new MutableLiveData();
    protected final LiveData<EventListResponse> eventOffset = Transformations.switchMap(eventOffsetTrigger, filters -> observeRoster((HashMap) filters));
    private final MutableLiveData waitListTrigger = new MutableLiveData();
    /**
     * Left untyped; via observeRegistration it carries EventMembersResponse values.
     */
    protected final LiveData waitList = Transformations.switchMap(waitListTrigger, filters -> observeRegistration((HashMap) filters));
    private final MutableLiveData eventTypeTrigger = new MutableLiveData();
    protected final LiveData<EventFilterSet> eventType = Transformations.switchMap(eventTypeTrigger, filters -> observeOptions((HashMap) filters));

    public EventCardViewModel(Application application) {
        super(application);
    }

    /**
     * Identity helpers; the real work is the cast in each map lambda, which throws if the fetcher
     * emits another type. A null passes through unchanged, as from fetchOptions on error.
     */
    private static EventFilterSet passOptions(EventFilterSet data) {
        return data;
    }

    private static LiveData observeOptions(HashMap filters) {
        LiveData data = EventCardFetcher.fetchOptions(filters);
        return Transformations.map(data, value -> (passOptions((EventFilterSet) value)));
    }

    private static EventDetails passDetails(EventDetails data) {
        return data;
    }

    private static LiveData observeDetails(HashMap filters) {
        LiveData data = EventCardFetcher.fetchDetails(filters);
        return Transformations.map(data, value -> (passDetails((EventDetails) value)));
    }

    private static EventSchedule passSummary(EventSchedule data) {
        return data;
    }

    private static LiveData observeSummary(HashMap filters) {
        LiveData data = EventCardFetcher.fetchSummary(filters);
        return Transformations.map(data, value -> (passSummary((EventSchedule) value)));
    }

    private static EquivalenciesState passSchedule(EquivalenciesState data) {
        return data;
    }

    private static LiveData observeSchedule(HashMap filters) {
        LiveData data = EventCardFetcher.fetchSchedule(filters);
        return Transformations.map(data, value -> (passSchedule((EquivalenciesState) value)));
    }

    private static EventListResponse passRoster(EventListResponse data) {
        return data;
    }

    private static LiveData observeRoster(HashMap filters) {
        LiveData data = EventCardFetcher.fetchRoster(filters);
        return Transformations.map(data, value -> (passRoster((EventListResponse) value)));
    }

    private static EventInfo passWaitList(EventInfo data) {
        return data;
    }

    private static LiveData observeWaitList(HashMap filters) {
        LiveData data = EventCardFetcher.fetchWaitList(filters);
        return Transformations.map(data, value -> (passWaitList((EventInfo) value)));
    }

    private static EventMembersResponse passRegistration(EventMembersResponse data) {
        return data;
    }

    private static LiveData observeRegistration(HashMap filters) {
        LiveData data = EventCardFetcher.fetchRegistration(filters);
        return Transformations.map(data, value -> (passRegistration((EventMembersResponse) value)));
    }

    public void loadEventData(long eventId, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("eventId", String.valueOf(eventId));
        // 0 maps to the ILT value and any other int to the VC value; the same rule holds in every
        // load method, with different strings per endpoint.
        filters.put("eventType", (eventType == 0) ? "ilt_event" : "vc_event");
        // postValue may be called from any thread; if several loads are posted before the main
        // thread runs, only the last map triggers a fetch.
        eventDataTrigger.postValue(filters);
    }

    public void loadEventStatus(long eventId, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("eventId", String.valueOf(eventId));
        filters.put("eventType", (eventType == 0) ? "ilt_event" : "vc_event");
        eventStatusTrigger.postValue(filters);
    }

    public void loadEventContext(long eventId, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        // The academy id is read from the application singleton when the call is made, not when
        // the view model is created.
        filters.put("academyId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        filters.put("eventId", String.valueOf(eventId));
        filters.put("context", (eventType == 0) ? "iltEvents" : "vcEvents");
        eventContextTrigger.postValue(filters);
    }

    public void loadEventOffset(HashMap filters, long eventId, int eventType, int offset) {
        HashMap<String, String> MY_filters = new HashMap<>();
        MY_filters.put("eventId", String.valueOf(eventId));
        MY_filters.put("eventType", (eventType == 0) ? "iltEvents" : "vcEvents");
        MY_filters.put("offset", String.valueOf(offset));
        // The caller's entries are added last, so they override eventId, eventType or offset if
        // the same keys are present; filters must not be null, since HashMap.putAll throws on
        // null.
        MY_filters.putAll(filters);
        eventOffsetTrigger.postValue(MY_filters);
    }

    public void loadEventType(long eventId, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("academyId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        filters.put("eventId", String.valueOf(eventId));
        filters.put("context", (eventType == 0) ? "iltEvents" : "vcEvents");
        filters.put("type", (eventType == 0) ? "iltEvent" : "vcEvent");
        eventTypeTrigger.postValue(filters);
    }

    /**
     * Request for the wait-list user action; the result is published on waitList through
     * fetchRegistration.
     */
    public void loadWaitList(long masterId, String search, int offset, int prerequisites, long courseId, boolean reverse, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("action", "getWaitListUsers");
        filters.put("academyId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        filters.put("offset", String.valueOf(offset));
        filters.put("reverse", (reverse) ? "true" : "false");
        filters.put("masterId", String.valueOf(masterId));
        filters.put("onlyUpcoming", "false");
        filters.put("predicate", "name");
        // "start" copies "offset", so offset 20 sends start "20" as well.
        filters.put("start", filters.get("offset"));
        // -1 for prerequisites or courseId means the key is left out; search must be non-null, and
        // an empty search is also left out.
        if (prerequisites != -1) {
            filters.put("prerequisites", String.valueOf(prerequisites));
        }
        if (!search.isEmpty()) {
            filters.put("search", search);
        }
        if (courseId != -1L) {
            filters.put("courseId", String.valueOf(courseId));
        }
        // Here 0 gives "live" and any other value gives "virtual".
        filters.put("eventType", (eventType == 0) ? "live" : "virtual");
        waitListTrigger.postValue(filters);
    }

    /**
     * Despite the name, this feeds eventInfo, which fetches through fetchWaitList and yields an
     * EventInfo.
     */
    public void loadEventDetails(long eventId, int eventType) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("eventId", String.valueOf(eventId));
        filters.put("eventType", (eventType == 0) ? "ilt_event" : "vc_event");
        eventInfoTrigger.postValue(filters);
    }
}
