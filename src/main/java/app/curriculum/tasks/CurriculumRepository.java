/*
 * Wraps each curriculum network task in a LiveData so callers can observe the outcome of one
 * request. Every method creates a fresh MutableLiveData, starts its task with an anonymous
 * callback, and returns the LiveData at once. The callback then posts a new object on start, a
 * failure object on error, and a result on success. Values are posted with postValue, so the
 * callbacks may run on any thread. No state is kept between calls: each call issues a new request
 * and returns a new LiveData.
 */
package app.curriculum.tasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import hc.ProgressUpdateResult;

import java.util.HashMap;

import org.json.JSONObject;

import pc.UnassignResult;

import xc.CurriculumDetail;
import xc.RecordStore;
import xc.TransferRecord;

public abstract class CurriculumRepository {
    /**
     * Sends body unchanged through SetCompletionDateTask; in this code it is built by
     * CurriculumViewModel.requestProgressUpdate.
     */
    public static LiveData<ProgressUpdateResult> postProgressUpdate(JSONObject body) {
        MutableLiveData<ProgressUpdateResult> liveData = new MutableLiveData<>();
        new SetCompletionDateTask(body, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // Posted from onStart ahead of any response, giving observers a non-null value
                // whose enabled flag is true.
                ProgressUpdateResult status = new ProgressUpdateResult();
                status.setEnabled(true);
                liveData.postValue(status);
            }

            // Nothing is posted here, so observers only ever see the start, error or success
            // object.
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                // The errorMessage text is dropped: every failure becomes an object with enabled
                // false, id -1000 and the same fixed name, and the other methods below build their
                // failure objects the same way.
                ProgressUpdateResult status = new ProgressUpdateResult();
                status.setEnabled(false);
                status.setId(-1000);
                status.setName("Communication with server failed");
                liveData.postValue(status);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The whole response object is handed to fromJson, which decides which fields it
                // reads.
                ProgressUpdateResult status = ProgressUpdateResult.fromJson(json);
                liveData.postValue(status);
            }
        }).execute();
        // Returned before the task has reported anything; because postValue hands values to the
        // main thread, two quick posts may reach an observer as only the later one.
        return liveData;
    }

    /**
     * Argument order is user first, curriculum second. Both are turned into decimal strings under
     * the userId and curriculumId keys, the same keys CurriculumDetailTask reads.
     */
    public static LiveData<CurriculumDetail> fetchDetail(long id, long tpId) {
        MutableLiveData<CurriculumDetail> liveData = new MutableLiveData<>();
        HashMap filter = new HashMap<String, String>();
        filter.put("curriculumId", String.valueOf(tpId));
        filter.put("userId", String.valueOf(id));
        new CurriculumReportingTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // CurriculumViewModel.buildDashboard also accepts this placeholder as a detail
                // value, since it only checks that detail is non-null.
                CurriculumDetail curriculumDetail = new CurriculumDetail();
                curriculumDetail.setEnabled(true);
                liveData.postValue(curriculumDetail);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                CurriculumDetail curriculumDetail = new CurriculumDetail();
                curriculumDetail.setEnabled(false);
                curriculumDetail.setId(-1000);
                curriculumDetail.setName("Communication with server failed");
                liveData.postValue(curriculumDetail);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CurriculumDetail curriculumDetail = CurriculumDetail.fromJson(json);
                liveData.postValue(curriculumDetail);
            }
        }).execute();
        return liveData;
    }

    /**
     * Same request shape as fetchDetail, sent through CurriculumEventsTask; the result feeds the
     * events section of the dashboard in CurriculumViewModel.
     */
    public static LiveData<TransferRecord> fetchEvents(long id, long tpId) {
        MutableLiveData<TransferRecord> liveData = new MutableLiveData<>();
        HashMap filter = new HashMap<String, String>();
        filter.put("curriculumId", String.valueOf(tpId));
        filter.put("userId", String.valueOf(id));
        new CurriculumEventsTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                TransferRecord events = new TransferRecord();
                events.setEnabled(true);
                liveData.postValue(events);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                TransferRecord events = new TransferRecord();
                events.setEnabled(false);
                events.setId(-1000);
                events.setName("Communication with server failed");
                liveData.postValue(events);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The items of this parsed record become the events section; an empty item list
                // leaves that section out of the dashboard.
                TransferRecord events = TransferRecord.fromJson(json);
                liveData.postValue(events);
            }
        }).execute();
        return liveData;
    }

    /**
     * The named parameters match fetchDetail's order, user then curriculum, e.g. fetchPolls(42, 7)
     * sends userId "42" and curriculumId "7".
     */
    public static LiveData<RecordStore> fetchPolls(long userId, long curriculumId) {
        MutableLiveData<RecordStore> liveData = new MutableLiveData<>();
        HashMap filter = new HashMap<String, String>();
        filter.put("curriculumId", String.valueOf(curriculumId));
        filter.put("userId", String.valueOf(userId));

        new TpPollsTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                RecordStore recordStore = new RecordStore();
                recordStore.setEnabled(true);
                liveData.postValue(recordStore);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                RecordStore recordStore = new RecordStore();
                recordStore.setEnabled(false);
                recordStore.setId(-1000);
                recordStore.setName("Communication with server failed");
                liveData.postValue(recordStore);
            }

            @Override
            public void onSuccess(JSONObject json) {
                RecordStore recordStore = RecordStore.fromJson(json);
                liveData.postValue(recordStore);
            }
        }).execute();
        return liveData;
    }

    /**
     * Passes the caller's JSON object to UserTpSettingsTask untouched;
     * CurriculumViewModel.requestEnrollment builds it with the ids inside a param object.
     */
    public static LiveData<Enrollment> fetchEnrollment(JSONObject filter) {
        MutableLiveData<Enrollment> liveData = new MutableLiveData<>();
        new UserTpSettingsTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                Enrollment summary = new Enrollment();
                summary.setEnabled(true);
                liveData.postValue(summary);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                Enrollment enrollment = new Enrollment();
                enrollment.setEnabled(false);
                enrollment.setId(-1000);
                enrollment.setName("Communication with server failed");
                liveData.postValue(enrollment);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Enrollment s = Enrollment.fromJson(json);
                liveData.postValue(s);
            }
        }).execute();
        return liveData;
    }

    /**
     * The map goes straight to CurriculumDetailTask, which copies it and reads only the
     * curriculumId and userId keys when building its URL.
     */
    public static LiveData<CurriculumOverview> fetchOverview(HashMap filter) {
        MutableLiveData<CurriculumOverview> liveData = new MutableLiveData<>();
        new CurriculumDetailTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                CurriculumOverview p = new CurriculumOverview();
                p.setEnabled(true);
                liveData.postValue(p);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                CurriculumOverview curriculumOverview = new CurriculumOverview();
                curriculumOverview.setEnabled(false);
                curriculumOverview.setId(-1000);
                curriculumOverview.setName("Communication with server failed");
                liveData.postValue(curriculumOverview);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CurriculumOverview summary = CurriculumOverview.fromJson(json);
                liveData.postValue(summary);
            }
        }).execute();
        return liveData;
    }


    /**
     * SaveSettingsTask picks the server action from param.type in this body, so one method covers
     * retake, completion-data and general settings saves.
     */
    public static LiveData<FileEntry> postSettings(JSONObject filter) {
        MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new SaveSettingsTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry status = new FileEntry();
                status.setEnabled(true);
                liveData.postValue(status);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                FileEntry status = new FileEntry();
                status.setEnabled(false);
                status.setId(-1000);
                status.setName("Communication with server failed");
                liveData.postValue(status);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The response is not parsed. Success posts a new FileEntry with enabled false
                // without setting id or name, which separates it from the failure object that
                // carries id -1000 and the failure name.
                FileEntry status = new FileEntry();
                status.setEnabled(false);
                liveData.postValue(status);
            }
        }).execute();
        return liveData;
    }

    /**
     * Posts through ForceUnassignTask, which sends only the body's param object; the body is built
     * by CurriculumViewModel.requestUnassign.
     */
    public static LiveData<UnassignResult> postForceUnassign(JSONObject filter) {
        MutableLiveData<UnassignResult> liveData = new MutableLiveData<>();
        new ForceUnassignTask(filter, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                UnassignResult status = new UnassignResult();
                status.setEnabled(true);
                liveData.postValue(status);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String errorMessage) {
                UnassignResult status = new UnassignResult();
                status.setEnabled(false);
                status.setId(-1000);
                status.setName("Communication with server failed");
                liveData.postValue(status);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Unlike postSettings, success here is parsed from the response.
                UnassignResult status = UnassignResult.fromJson(json);
                liveData.postValue(status);
            }
        }).execute();
        return liveData;
    }
}
