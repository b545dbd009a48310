/*
 * Holds the state behind a single goal's card screen and turns each user action into a background
 * request whose result lands in a dedicated LiveData. The screen first sets goalId, viewType and
 * userId, because most actions read those fields at call time rather than taking them as
 * arguments. The screen then calls an action method and observes the matching getter. The open and
 * closed goal lists work differently: the load methods only post a query map, and a switchMap
 * turns each new query into a fresh fetch. Three boolean LiveData (loading, actionLoading,
 * listLoading) carry busy state that several actions share.
 */
package core.pelviria.goalCard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.HttpHelper;

import ee.Goal;

import goals.GoalFlag;
import goals.GoalPhoto;
import goals.GoalProgressResult;

import goals.network.AddLinkTask;
import goals.network.ChangeGoalStatusTask;
import goals.network.ChangeStatusTask;
import goals.network.DeleteGoalResult;
import goals.network.DeleteGoalTask;
import goals.network.GoalDetailTask;
import goals.network.GoalsResponse;
import goals.network.RemoveAttachmentTask;
import goals.network.RemoveItemTask;
import goals.network.TaskPage;
import goals.network.UploadAttachmentTask;

import java.util.HashMap;

import org.json.JSONObject;

public class GoalCardViewModel extends AndroidViewModel {

    /**
     * Read by loadOpenGoals, loadClosedGoals, submitFeedback, loadDetail and deleteGoal; it stays
     * null until setViewType is called.
     */
    private String viewType;
    /**
     * Defaults to 0 until setGoalId is called; every method that takes no goalId argument sends
     * this value.
     */
    private long goalId;
    private long userId;

    private MutableLiveData<Goal> goalResult = new MutableLiveData<>();
    private MutableLiveData<GoalFlag> statusResult = new MutableLiveData<>();
    private MutableLiveData<TaskPage> listResult = new MutableLiveData<>();
    private MutableLiveData<GoalProgressResult> feedbackResult = new MutableLiveData<>();
    /**
     * Raw-typed, like several fields below, so the type of value each task posts is fixed only by
     * that task.
     */
    private MutableLiveData requestResult = new MutableLiveData<>();

    /**
     * Shared by loadGoal, deleteGoal and both list fetches, so any of them can turn it on or off
     * while another is still running.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> listLoading = new MutableLiveData<>();

    private MutableLiveData editResult = new MutableLiveData<>();
    private MutableLiveData taskStatusResult = new MutableLiveData<>();
    private MutableLiveData deleteTaskResult = new MutableLiveData<>();
    private MutableLiveData<GoalPhoto> photoResult = new MutableLiveData<>();
    private MutableLiveData<DeleteGoalResult> deleteGoalResult = new MutableLiveData<>();
    private MutableLiveData progressResult2 = new MutableLiveData<>();
    private MutableLiveData<GoalsResponse> linkResult = new MutableLiveData<>();
    private MutableLiveData attachmentResult = new MutableLiveData<>();
    private MutableLiveData removeAttachmentResult = new MutableLiveData<>();
    /**
     * Each new map posted here restarts the open-goals fetch through the switchMap in openGoals.
     */
    private final MutableLiveData<HashMap> openGoalsQuery = new MutableLiveData<>();
    private final MutableLiveData<HashMap> closedGoalsQuery = new MutableLiveData<>();
    private MutableLiveData detailLoadResult = new MutableLiveData<>();
    /**
     * switchMap only runs the fetch while closedGoals has an active observer, and a new query
     * drops the previous fetch's LiveData, so late results from an older query are not delivered;
     * the inner map passes values through unchanged.
     */
    protected final LiveData<GoalsResponse> closedGoals =
            Transformations.switchMap(closedGoalsQuery, q -> Transformations.map(fetchGoals(q), goals -> goals));

    /**
     * Same pattern as closedGoals but driven by openGoalsQuery and backed by fetchDetailList.
     */
    protected final LiveData<GoalsResponse> openGoals =
            Transformations.switchMap(openGoalsQuery, q -> Transformations.map(fetchDetailList(q), detail -> detail));


    public GoalCardViewModel(Application application) {
        super(application);
    }

    /**
     * Builds a new LiveData for each query, so results never mix between queries; the same
     * placeholder and error objects as fetchGoals are used, only the task differs.
     */
    private LiveData fetchDetailList(HashMap params) {

        MutableLiveData result = new MutableLiveData<GoalsResponse>();

        // loading is changed with setValue, which LiveData allows only on the main thread, while
        // results go out through postValue, which works from any thread.
        new ChangeGoalStatusTask(params, new HttpHelper.ResponseCallback() {
            @Override public void onStart() {
                loading.setValue(true);

                // Push a placeholder while loading
                GoalsResponse start = new GoalsResponse();
                // An enabled response with no server data stands for "in progress", so observers
                // can show a busy state before the reply.
                start.setEnabled(true);
                result.postValue(start);
            }

            @Override
            public void onError(String error) {
                loading.setValue(false);
                GoalsResponse err = new GoalsResponse();
                err.setEnabled(false);
                // Observers tell a failure apart from data by enabled being false together with
                // the id -1000.
                err.setId(-1000);
                err.setName("Communication with server failed");
                result.postValue(err);
            }

            @Override public void onFinish() {
                // not used
            }

            @Override
            public void onSuccess(JSONObject json) {
                // loading is cleared on both success and error; onFinish does nothing, so these
                // two callbacks are the only ones that end the busy state.
                loading.setValue(false);
                GoalsResponse r = GoalsResponse.fromJson(json);
                result.postValue(r);
            }
        }).execute();

        return result;
    }

    /**
     * Feeds closedGoals; it runs the same start, error and success flow as fetchDetailList, but
     * through ChangeStatusTask.
     */
    private LiveData fetchGoals(HashMap params) {
        MutableLiveData result = new MutableLiveData<GoalsResponse>();
        new ChangeStatusTask(params, new HttpHelper.ResponseCallback() {
            @Override public void onStart() {
                loading.setValue(true);

                // Push a placeholder while loading
                GoalsResponse start = new GoalsResponse();
                start.setEnabled(true);
                result.postValue(start);
            }

            @Override
            public void onError(String error) {
                loading.setValue(false);
                GoalsResponse err = new GoalsResponse();
                err.setEnabled(false);
                err.setId(-1000);
                err.setName("Communication with server failed");
                result.postValue(err);
            }

            @Override public void onFinish() {
                // not used
            }

            @Override
            public void onSuccess(JSONObject json) {
                loading.setValue(false);
                GoalsResponse r = GoalsResponse.fromJson(json);
                result.postValue(r);
            }
        }).execute();

        return result;

    }

    public MutableLiveData<GoalPhoto> getPhotoResult() {
        return photoResult;
    }

    public LiveData getEditResult() {
        return editResult;
    }


    public LiveData<TaskPage> getListResult() {
        return listResult;
    }

    public MutableLiveData getDetailLoadResult() {
        return detailLoadResult;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Sets actionLoading to true before sending the status, unlike updateStatusSilently, which
     * sets it to false; both post to statusResult.
     */
    public void updateStatus(int status, boolean showLoading) {
        getActionLoading().setValue(true);
        new TransferRecord(goalId, status, showLoading, statusResult).execute();
    }

    /**
     * Uses the goalId field, so setGoalId must come first, or the request goes out with 0.
     */
    public void loadGoal() {
        loading.setValue(true);
        new RecordStore(goalId, goalResult).execute();
    }

    public void updateStatusSilently(int status, boolean showLoading) {
        actionLoading.setValue(false);
        new TransferRecord(goalId, status, showLoading, statusResult).execute();
    }


    /**
     * Clears listLoading and then fetches, while reloadList sets it; both write into the same
     * listResult, so the later reply overwrites the earlier one.
     */
    public void loadList(int type, HashMap p) {
        listLoading.setValue(false);
        new BitmapCache(goalId, type, listResult, p).execute();
    }

    public void reloadList(int type, HashMap p) {
        getListLoading().setValue(true);
        new BitmapCache(goalId, type, listResult, p).execute();
    }

    /**
     * Example: with viewType "Teams-Goals-Member", userId 42 and goalId 7, the query becomes
     * {viewType, status "1", user_id "42", goalId "7"}. With any other viewType, or a null one,
     * user_id is left out.
     */
    public void loadOpenGoals() {
        HashMap query = new HashMap();
        query.put("viewType", viewType);
        query.put("status", "1");
        // equalsIgnoreCase matches any letter case, and it returns false for a null viewType, so
        // this line cannot throw.
        if("teams-goals-member".equalsIgnoreCase(viewType)) query.put("user_id", String.valueOf(userId));
        query.put("goalId", String.valueOf(goalId));
        openGoalsQuery.setValue(query);
    }

    /**
     * Takes goalId as an argument and does not read the field; savePhoto, submitEdit, sendRequest,
     * attachFile, addLink and removeAttachment all work this way.
     */
    public void savePhoto(String key, long goalId) {
        new RemoveItemTask(photoResult, key, goalId).execute();
    }

    public void submitEdit(long goalId, String title, String desc, String auth, String target, String access) {
        new EditGoalTask(goalId, title, desc, auth, target, access, editResult).execute();
    }

    public void sendRequest(long goalId, String name, long userId) {
        new SendRequestTask(goalId, name, userId, requestResult).execute();
    }

    /**
     * Sends the goalId and viewType fields together with the arguments, and the result arrives in
     * feedbackResult.
     */
    public void submitFeedback(String comments, boolean dateType) {
        new SubmitFeedbackTask(dateType, goalId, comments, viewType, feedbackResult).execute();
    }


    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public long getGoalId() {
        return goalId;
    }

    public LiveData<GoalProgressResult> getFeedbackResult() {
        return feedbackResult;
    }

    public LiveData<Goal> getGoalResult() {
        return goalResult;
    }

    public MutableLiveData getActionLoading() {
        return actionLoading;
    }

    public LiveData getRequestResult() {
        return requestResult;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public MutableLiveData getLoading() {
        return loading;
    }

    public MutableLiveData<Boolean> getListLoading() {
        return listLoading;
    }

    /**
     * The result goes to detailLoadResult; viewType is read at call time, so it must already be
     * set.
     */
    public void loadDetail(long recordId) {
        new GoalDetailTask(detailLoadResult, recordId, viewType).execute();
    }

    public void attachFile(long goalId, String filename, String mimetype, String originalPath, String size, String url, String key) {

        new UploadAttachmentTask(attachmentResult, goalId, filename, mimetype, originalPath, size, url, key).execute();

    }

    public void addLink(String link, long goalId) {
        new AddLinkTask(linkResult, link, goalId).execute();
    }

    /**
     * Same shape as loadOpenGoals but with status "2"; posting the map starts the fetch behind
     * closedGoals.
     */
    public void loadClosedGoals() {
        HashMap query = new HashMap();
        query.put("viewType", viewType);
        query.put("status", "2");
        if("teams-goals-member".equalsIgnoreCase(viewType)) query.put("user_id", String.valueOf(userId));
        query.put("goalId", String.valueOf(goalId));
        closedGoalsQuery.setValue(query);
    }

    public MutableLiveData getAttachmentResult() {
        return attachmentResult;
    }

    public MutableLiveData getLinkResult() {
        return linkResult;
    }

    public LiveData<GoalFlag> getStatusResult() {
        return statusResult;
    }

    /**
     * Passes taskId and name to LoadGoalDetailTask; its outcome is read from getTaskStatusResult.
     */
    public void changeTaskStatus(long taskId, String name) {
        new LoadGoalDetailTask(taskId, name, taskStatusResult).execute();
    }

    public LiveData getTaskStatusResult() {
        return taskStatusResult;
    }

    /**
     * The result is posted to removeAttachmentResult, which is separate from attachmentResult, so
     * observers of an upload do not see removals.
     */
    public void removeAttachment(String type, long goalId, String attachedId) {
        new RemoveAttachmentTask(removeAttachmentResult, type, goalId, attachedId).execute();
    }

    public MutableLiveData getRemoveAttachmentResult() {
        return removeAttachmentResult;
    }

    /**
     * Sends the viewType and goalId fields and raises loading; the outcome arrives in
     * deleteGoalResult.
     */
    public void deleteGoal() {
        loading.setValue(true);
        new DeleteGoalTask(deleteGoalResult, viewType, goalId).execute();
    }

    public MutableLiveData<DeleteGoalResult> getDeleteGoalResult() {
        return deleteGoalResult;
    }

    public MutableLiveData getDeleteTaskResult() {
        return deleteTaskResult;
    }

    /**
     * Passes taskId and name to LoadProgressTask, with deleteTaskResult as the LiveData for its
     * outcome.
     */
    public void deleteTask(long taskId, String name) {
        new LoadProgressTask(taskId, name, deleteTaskResult).execute();
    }


}
