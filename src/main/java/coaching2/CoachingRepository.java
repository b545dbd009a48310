/*
 * Wraps each coaching request task in a LiveData for the caller to observe: every method creates a
 * MutableLiveData, starts its task at once and returns before any response arrives. Each callback
 * posts in a fixed order: first an empty result with enabled true from onStart, then either the
 * parsed result from onSuccess or an error result with enabled false, id -1000 and a fixed name.
 * The shown parsers set enabled false, so observers can tell the pending, finished and failed
 * states apart by these fields.
 */
package coaching2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import coaching.UserSessionsResult;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoachingRepository {

    /**
     * Posts a SessionConflictResult; onSuccess can post null, because
     * SessionConflictResult.fromJson returns null when the response has no conflicts key.
     */
    public static LiveData validateConflicts(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        // setValue is the main-thread LiveData setter, so every callback in this class must be
        // delivered on the main thread.
        new ValidateConflictsTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new SessionConflictResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                SessionConflictResult result = SessionConflictResult.fromJson(response);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                // The errorMessage argument is ignored; every failure carries the same id -1000
                // and the same fixed name, which observers can match on.
                FileEntry result = new SessionConflictResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }

    /**
     * The POST response is read only through PagedResult.fromJson, so the posted value holds only
     * the more flag and the next link.
     */
    public static LiveData createSession(JSONObject body) {
        MutableLiveData liveData = new MutableLiveData();
        new CreateSessionTask(body, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new PagedResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                PagedResult result = PagedResult.fromJson(response);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new PagedResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }

    /**
     * The params map is handed to CustomFieldsTask, whose URL uses none of its entries.
     */
    public static LiveData loadCustomFields(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        new CustomFieldsTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new CustomFieldsResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                CustomFieldsResult result = CustomFieldsResult.fromJson(response);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new CustomFieldsResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }

    /**
     * Forms come back as a PagedResult whose items are Topic objects, since a form here has the
     * same id and title fields.
     */
    public static LiveData searchForms(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        new FormSearchTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new PagedResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                PagedResult result = PagedResult.fromJson(response);
                // A missing _embedded leaves items null; a missing forms key throws inside the
                // try, is logged and also leaves items null, while the paging fields are still
                // posted.
                JSONObject embedded = response.optJSONObject("_embedded");
                if (embedded != null) {
                    try {
                        ArrayList surveys = Topic.listFromJson(embedded.getString("forms"));
                        result.setItems(surveys);
                    } catch (JSONException e) {
                        AppUtils.logException(e);
                    }
                }
                // offset is read from the caller's map at response time, not from the task's copy,
                // so it must be a String holding an int; for example "20" sets offset 20, and an
                // absent key leaves 0.
                String offset = (String) params.get("offset");
                if (offset != null) result.setOffset(Integer.parseInt(offset));
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new PagedResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * The offset is copied onto the result so the observer knows which page the response belongs
     * to.
     */
    public static LiveData loadUserSessions(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        new UserSessionsTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new UserSessionsResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                UserSessionsResult result = UserSessionsResult.fromJson(response);
                String offset = (String) params.get("offset");
                if (offset != null) result.setOffset(Integer.parseInt(offset));
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new UserSessionsResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }

    /**
     * Same flow as searchForms, reading topics from _embedded and also copying the search string
     * back, so an observer can pair the response with the query that produced it.
     */
    public static LiveData searchTopics(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        new TopicSearchTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new PagedResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                PagedResult result = PagedResult.fromJson(response);
                JSONObject embedded = response.optJSONObject("_embedded");
                if (embedded != null) {
                    try {
                        ArrayList topics = Topic.listFromJson(embedded.getString("topics"));
                        result.setItems(topics);
                    } catch (JSONException e) {
                        AppUtils.logException(e);
                    }
                }
                String offset = (String) params.get("offset");
                if (offset != null) result.setOffset(Integer.parseInt(offset));
                // A search value that is not a String throws ClassCastException here, inside the
                // callback.
                String search = (String) params.get("search");
                if (search != null) result.setSearch(search);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new PagedResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }

    /**
     * Unlike the topic and form searches, the coachee rows are parsed entirely by
     * CoacheeSearchResult.fromJson, and only the offset is added here.
     */
    public static LiveData searchCoachees(HashMap params) {
        MutableLiveData liveData = new MutableLiveData();
        new CoacheeSearchTask(params, new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                FileEntry result = new CoacheeSearchResult();
                result.setEnabled(true);
                liveData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                CoacheeSearchResult result = CoacheeSearchResult.fromJson(response);
                String offset = (String) params.get("offset");
                if (offset != null) result.setOffset(Integer.parseInt(offset));
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry result = new CoacheeSearchResult();
                result.setEnabled(false);
                result.setId(-1000);
                result.setName("Communication with server failed");
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {

            }

        }).execute();

        return liveData;
    }
}
