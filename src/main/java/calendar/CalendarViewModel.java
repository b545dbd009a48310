/*
 * Builds a GET query for one month of a user's calendar and runs it through an
 * HttpHelper.JsonCallbackTask subclass, whose runInBackground performs the request. On success the
 * answer is parsed by EventsData.fromJson and posted to the single LiveData that observers read
 * through getEventsData.
 */
package calendar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

/**
 * Loads a month of calendar events; the latest answer arrives through getEventsData.
 */
public class CalendarViewModel extends ViewModel {

    /**
     * The LiveData is created once and never replaced, so observers attached earlier keep
     * receiving later months.
     */
    private final MutableLiveData<EventsData> eventsData = new MutableLiveData<>();

    public LiveData<EventsData> getEventsData() {
        return eventsData;
    }

    /** month is 1-based. A failed request leaves the last data in place. */
    public void loadEvents(long userId, int groupId, int courseId, int curriculumId, int month, int year,
                           boolean myEventsOnly, int membersType, int offset) {
        // Every value goes into the query as plain decimal text; myEventsOnly true sends
        // myEvents=1 and false sends myEvents=0.
        String url = AppUtils.baseUrl + "mobile/events.php?action=getCalendarEvents&userId=" + userId + "&groupId=" + groupId
                + "&courseId=" + courseId + "&curriculumId=" + curriculumId + "&month=" + month + "&year=" + year
                + "&myEvents=" + (myEventsOnly ? 1 : 0) + "&membersType=" + membersType + "&offset=" + offset;
        // The callback handles the answer, while the anonymous subclass below supplies the request
        // itself.
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                eventsData.setValue(EventsData.fromJson(response));
            }

            @Override
            public void onError(String response) {
                // The failure is only logged; nothing is posted.
                AppUtils.log("Calendar events failed: " + response);
            }

            @Override
            public void onFinish() {
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                // url is an effectively final local, which is what lets the anonymous class use
                // it.
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }
}
