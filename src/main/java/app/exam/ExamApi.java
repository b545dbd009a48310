/*
 * Starts one HTTP task per exam action and exposes its progress as a LiveData of FileEntry for the
 * caller to observe. Each method builds a fresh MutableLiveData and hands the task a callback that
 * posts into it. It then executes the task and returns the LiveData at once, before any response
 * arrives. The callback posts an enabled placeholder on start, then either the parsed or plain
 * result on success, or a disabled entry with id -1000 and a fixed message on error. Observers
 * tell these stages apart by isEnabled and getId.
 */
package app.exam;

import examresults.ExamAttempts;
import examresults.ExamHistory;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

import examgrant.ExamGrant;

public abstract class ExamApi {
    /**
     * Returns raw LiveData. Values are ExamSummary objects, or null when parsing fails, since
     * parseSummary returns null on a missing "data" object or on any exception.
     */
    public static LiveData getUserExams(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new UserExamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new ExamSummary();
                start.setEnabled(true);
                // postValue may be called from any thread and delivers on the main thread. If a
                // later post comes before delivery, only the later value is seen, so observers can
                // miss this start entry.
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // This may be null and is then posted as null, so observers must check for it
                // before reading fields.
                ExamSummary examSummary = ExamSummary.parseSummary(jsonObject);
                liveData.postValue(examSummary);
            }

            @Override
            public void onError(String error) {
                // The error entry reuses the result type, so observers need no second LiveData.
                // The id -1000 and the name are the only markers set; everything else keeps its
                // default.
                FileEntry start = new ExamSummary();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                liveData.postValue(start);
            }
        }).execute();
        return liveData;
    }

    /**
     * Same flow as getUserExams, but the response is parsed with ExamAttempts.parseAttempts.
     */
    public static LiveData getExamAttempt(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new ExamAttemptTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new ExamAttempts();
                start.setEnabled(true);
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ExamAttempts attempts = ExamAttempts.parseAttempts(jsonObject);
                liveData.postValue(attempts);
            }

            @Override
            public void onError(String error) {
                FileEntry start = new ExamAttempts();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                liveData.postValue(start);

            }
        }).execute();
        return liveData;
    }

    /**
     * Same flow, using ExamHistoryTask and ExamHistory.parseHistory.
     */
    public static LiveData getExamHistory(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new ExamHistoryTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new ExamHistory();
                start.setEnabled(true);
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ExamHistory history = ExamHistory.parseHistory(jsonObject);
                liveData.postValue(history);
            }

            @Override
            public void onError(String error) {
                FileEntry start = new ExamHistory();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                liveData.postValue(start);

            }
        }).execute();
        return liveData;
    }

    /**
     * Same flow, using GrantAttemptsTask and ExamGrant.parseGrant.
     */
    public static LiveData grantAttempts(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new GrantAttemptsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new ExamGrant();
                start.setEnabled(true);
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ExamGrant examGrant = ExamGrant.parseGrant(jsonObject);
                liveData.postValue(examGrant);
            }

            @Override
            public void onError(String error) {
                FileEntry start = new ExamGrant();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                // The error string passed in is not used; every failure gets the same fixed
                // message.
                liveData.postValue(start);
            }
        }).execute();
        return liveData;
    }

    /**
     * The response body is ignored here. Success is signalled only by a plain FileEntry with
     * enabled false and no id or name set.
     */
    public static LiveData restoreExamAttempt(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new RestoreExamAttemptTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new FileEntry();
                start.setEnabled(true);
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // This entry differs from the error entry below only in its id and name, which
                // stay at their defaults. Observers must check the id, not isEnabled, to tell
                // success from failure.
                FileEntry delete = new FileEntry();
                delete.setEnabled(false);
                liveData.postValue(delete);
            }

            @Override
            public void onError(String error) {
                FileEntry start = new FileEntry();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                liveData.postValue(start);
            }
        }).execute();
        return liveData;
    }

    /**
     * Same signalling as restoreExamAttempt, using DeleteExamAttemptTask.
     */
    public static LiveData deleteExamAttempt(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData<>();
        new DeleteExamAttemptTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                FileEntry start = new FileEntry();
                start.setEnabled(true);
                liveData.postValue(start);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                FileEntry delete = new FileEntry();
                delete.setEnabled(false);
                liveData.postValue(delete);
            }

            @Override
            public void onError(String error) {
                FileEntry start = new FileEntry();
                start.setEnabled(false);
                start.setId(-1000);
                start.setName("Communication with server failed");
                liveData.postValue(start);
            }
        }).execute();
        return liveData;
    }
}
