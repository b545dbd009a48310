/*
 * Drives an events list screen through five LiveData streams that the screen observes. Each
 * fetchEvents call builds one GET URL and runs it on an HttpHelper.JsonCallbackTask. The callback
 * turns the JSON events array into Event objects posted on newEvents. Offset decides whether
 * loading or paging shows the progress, and error and empty report the outcome. hasMore and
 * firstPageUrl are shared between calls and their callbacks. Because setValue must run on the main
 * thread, fetchEvents and resetPaging must be called there.
 */
package events;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the events list page by page. Offset 0 shows the loading state, later offsets the paging
 * state; each page arrives through newEvents. A later page is not asked while one loads, nor a
 * first page while the same one loads, and an empty page ends the paging until the next first page.
 */
public class EventsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> empty = new MutableLiveData<>();
    private final MutableLiveData<Boolean> paging = new MutableLiveData<>();
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();
    private final MutableLiveData<List<Event>> events = new MutableLiveData<>();
    /**
     * Becomes false when a page comes back empty; later offsets are then ignored until an offset-0
     * fetch or resetPaging sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * URL of the first-page request in flight, or null; it blocks a repeat of that same first page
     * and lets an older first-page request see that it was superseded.
     */
    private String firstPageUrl;

    public MutableLiveData<Boolean> loadingState() {
        return loading;
    }

    public MutableLiveData<Boolean> emptyState() {
        return empty;
    }

    public MutableLiveData<Boolean> pagingState() {
        return paging;
    }

    public MutableLiveData<Boolean> errorState() {
        return error;
    }

    public LiveData<List<Event>> newEvents() {
        return events;
    }

    /**
     * Clearing paging lets the next later-page fetch pass the guard in fetchEvents, even while an
     * earlier page's request is still running.
     */
    public void resetPaging() {
        hasMore = true;
        paging.setValue(false);
    }

    /**
     * In placeholder mode nothing is asked until there is a keyword. categoryId and cursor come from
     * the selected category, search is "1" in search mode, filters is the filter's query string.
     */
    public void fetchEvents(long userId, boolean placeholderMode, int offset, String keyword, int categoryId,
                            long selectedEventId, int cursor, String search, String filters) {
        // Offset 0 always restarts paging; a later offset such as 20 is dropped when the last page
        // was empty or another page is still loading.
        if (offset == 0) {
            hasMore = true;
        } else if (!hasMore || Boolean.TRUE.equals(paging.getValue())) {
            return;
        }
        // Without a keyword in placeholder mode, the list shows as empty and no request is sent.
        if (placeholderMode && AppUtils.nullIfEmpty(keyword) == null) {
            loading.setValue(false);
            empty.setValue(true);
            return;
        }
        // The first page reports progress on loading and later pages on paging; onStart and
        // onFinish toggle that same stream.
        MutableLiveData<Boolean> progress = offset == 0 ? loading : paging;
        String url;
        try {
            // filters is appended as given, so it must already begin with "&" and be encoded, as
            // CourseFilter.getQuery produces it; keyword is the only value encoded here.
            url = AppUtils.baseUrl + "mobile/events.php?action=getEvents&userId=" + userId + "&offset=" + offset
                    + "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&categoryId=" + categoryId + "&selectedEventId="
                    + selectedEventId + "&cursor=" + cursor + "&search=" + search + filters;
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        if (offset == 0) {
            // A second request for the same first page is ignored while the first still loads;
            // onFinish clears firstPageUrl, so the same URL can be fetched again afterwards.
            if (url.equals(firstPageUrl)) {
                return;
            }
            firstPageUrl = url;
        }
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            // Set on a superseded first-page request, so any later onSuccess call on it publishes
            // nothing.
            private boolean stale;

            @Override
            public void onStart() {
                progress.setValue(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (stale) {
                    return;
                }
                List<Event> page = new ArrayList<>();
                JSONArray jEvents = response.optJSONArray("events");
                for (int i = 0; jEvents != null && i < jEvents.length(); i++) {
                    page.add(Event.fromJson(jEvents.optJSONObject(i)));
                }
                // hasMore follows only this page: a page of 20 events keeps paging on, while a
                // page of 0 stops it.
                hasMore = !page.isEmpty();
                events.setValue(page);
                empty.setValue(page.isEmpty());
            }

            @Override
            public void onError(String response) {
                // An error leaves hasMore and the shown events unchanged; onFinish still clears
                // the progress.
                error.setValue(true);
            }

            @Override
            public void onFinish() {
                // A first-page request whose URL is no longer firstPageUrl has been replaced by a
                // newer first page. It marks itself stale and leaves loading on for the newer
                // request to clear. Later pages fall through and turn paging off.
                if (url.equals(firstPageUrl)) {
                    firstPageUrl = null;
                } else if (offset == 0) {
                    stale = true;
                    return;
                }
                progress.setValue(false);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }
}
