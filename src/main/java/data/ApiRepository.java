/*
 * Wraps each server call in a LiveData stream: every static method creates a MutableLiveData,
 * starts a task with the given parameters and a ResponseCallback, and returns the LiveData at once
 * while the request runs. The callback turns the task's lifecycle into values. onStart publishes a
 * fresh object with enabled true, and onError publishes one with enabled false, id -1000 and a
 * fixed failure message. onSuccess publishes either a blank disabled object or one built from the
 * response JSON. Calls share no state; each gets its own LiveData and its own task.
 */
package data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import coaching2.CustomFieldsResult;
import coaching2.PagedResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Declared abstract and given only static members, so its methods are called without an instance.
 */
public abstract class ApiRepository {

    /**
     * Sends a JSON request through JsonPostTask2, which reads the serviceURL and param keys from
     * params. The response body is not used: success publishes an empty FileEntry with enabled
     * false. Observers tell success from failure by checking for the id -1000 and message that
     * onError sets.
     */
    public static LiveData fetchDetails(JSONObject params) {
        // A raw MutableLiveData that the method returns as a raw LiveData, so observers cast each
        // value to FileEntry themselves.
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        // execute() only starts the task and does not wait for it, so the returned LiveData holds
        // nothing until the callback publishes its first value.
        new JsonPostTask2(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                // setValue, unlike postValue, may only be called on the main thread, so these
                // callbacks have to be delivered there.
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                // The error text received is not stored; the published object carries only the
                // fixed id -1000 and the message below.
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                // onStart publishes first, with enabled true. LiveData keeps only its latest
                // value, so an observer that attaches after the call completes sees only the
                // success or error object.
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        // Returned immediately, before any callback has run.
        return liveData;
    }

    /**
     * Same lifecycle as fetchDetails, but the parameters are a HashMap handed to SubmitParamsTask.
     * Success discards the response and reports completion only, as a blank FileEntry with enabled
     * false.
     */
    public static LiveData submitParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        // The task receives the caller's map reference, and the callbacks below never read it.
        new SubmitParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * HashMap variant that runs SendParamsTask. The response JSON is ignored, so the only
     * information in the success value is that enabled has dropped to false.
     */
    public static LiveData sendParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new SendParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs PostParamsTask with the map. Success and failure both end with enabled false; only the
     * error path sets id -1000 and the message.
     */
    public static LiveData postParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new PostParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs SaveParamsTask with the map. As in the other write-style calls above, the success value
     * carries no response data.
     */
    public static LiveData saveParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new SaveParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs ApplyParamsTask with the map. Callers that need the server's reply cannot get it from
     * this LiveData, because onSuccess builds a blank FileEntry.
     */
    public static LiveData applyParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new ApplyParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs CommitParamsTask with the map. The lifecycle values match submitParams: enabled true on
     * start, then enabled false on completion.
     */
    public static LiveData commitParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new CommitParamsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * First of the methods whose success value carries data. The response JSON goes to
     * PagedResult.fromJson, and the parsed object is published without its enabled flag being
     * forced, so that flag is whatever fromJson leaves.
     */
    public static LiveData fetchCoreItems(HashMap params) {
        final MutableLiveData<PagedResult> liveData = new MutableLiveData();
        new FetchCoreItemsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                PagedResult coachingSession = PagedResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                // The placeholder is a PagedResult rather than a FileEntry, so observers of this
                // LiveData receive one type on every path.
                PagedResult coachingSession = new PagedResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                PagedResult coachingSession = new PagedResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchTypedItemsTask and publishes the response parsed by CustomFieldsResult.fromJson.
     * Start and error values are empty CustomFieldsResult objects marked as described for the
     * other methods.
     */
    public static LiveData fetchTypedItems(HashMap params) {
        final MutableLiveData<CustomFieldsResult> liveData = new MutableLiveData();
        new FetchTypedItemsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomFieldsResult coachingSession = CustomFieldsResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                CustomFieldsResult coachingSession = new CustomFieldsResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                CustomFieldsResult coachingSession = new CustomFieldsResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchFormItemsTask and publishes a FormItemResponse parsed from the response, or the id
     * -1000 placeholder on error.
     */
    public static LiveData fetchFormItems(HashMap params) {
        final MutableLiveData<FormItemResponse> liveData = new MutableLiveData();
        new FetchFormItemsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FormItemResponse coachingSession = FormItemResponse.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FormItemResponse coachingSession = new FormItemResponse();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FormItemResponse coachingSession = new FormItemResponse();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Like fetchFormItems, but after parsing it copies the requested section number from params
     * into the result, so observers learn which section the response answers.
     */
    public static LiveData fetchSelectedSection(HashMap params) {
        final MutableLiveData<SelectedSectionResult> liveData = new MutableLiveData();
        new FetchSelectedSectionTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                SelectedSectionResult coachingSession = SelectedSectionResult.fromJson(result);
                // Reads the caller's own map at success time, not a copy, so the selectedSection
                // value present when the response arrives is the one applied. The value must be a
                // String holding a decimal integer: "2" sets section 2. A non-String value fails
                // the cast, and a non-numeric String makes parseInt throw.
                String selectedSection = (String) params.get("selectedSection");
                // With no selectedSection entry, the result keeps whatever fromJson produced.
                if (selectedSection != null) {
                    coachingSession.setSelectedSection(Integer.parseInt(selectedSection));
                }
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                SelectedSectionResult coachingSession = new SelectedSectionResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                SelectedSectionResult coachingSession = new SelectedSectionResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchNotesTask and publishes a NotesResult parsed from the response. addNote,
     * postJsonParams and putNote publish the same type, so one observer can handle any of them.
     */
    public static LiveData fetchNotes(HashMap params) {
        final MutableLiveData<NotesResult> liveData = new MutableLiveData();
        new FetchNotesTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NotesResult coachingSession = NotesResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Same pattern as fetchSelectedSection, but for a paging offset copied onto an OffsetResult.
     */
    public static LiveData fetchWithOffset(HashMap params) {
        final MutableLiveData<OffsetResult> liveData = new MutableLiveData();
        new FetchWithOffsetTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                OffsetResult coachingSession = OffsetResult.fromJson(result);
                // The offset is read from the caller's map when the response arrives and must be a
                // decimal String. For example, an offset of "20" gives setOffset(20). A missing
                // key leaves the parsed offset unchanged.
                String offset = (String) params.get("offset");
                if (offset != null) {
                    coachingSession.setOffset(Integer.parseInt(offset));
                }
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                OffsetResult coachingSession = new OffsetResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                OffsetResult coachingSession = new OffsetResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchItemsTask and publishes the ItemsResult parsed from the response.
     */
    public static LiveData fetchItems(HashMap params) {
        final MutableLiveData<ItemsResult> liveData = new MutableLiveData();
        new FetchItemsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ItemsResult coachingSession = ItemsResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                ItemsResult coachingSession = new ItemsResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                ItemsResult coachingSession = new ItemsResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchActionsTask and publishes the ActionResult parsed from the response.
     */
    public static LiveData fetchActions(HashMap params) {
        final MutableLiveData<ActionResult> liveData = new MutableLiveData();
        new FetchActionsTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ActionResult coachingSession = ActionResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                ActionResult coachingSession = new ActionResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                ActionResult coachingSession = new ActionResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs FetchCoachingSessionTask and publishes the CoachingSession parsed from the response
     * JSON.
     */
    public static LiveData fetchCoachingSession(HashMap params) {
        final MutableLiveData<CoachingSession> liveData = new MutableLiveData();
        new FetchCoachingSessionTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                CoachingSession coachingSession = CoachingSession.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                CoachingSession coachingSession = new CoachingSession();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                CoachingSession coachingSession = new CoachingSession();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * JSONObject variant that runs SubmitJsonTask. As with submitParams, success reports
     * completion only, with a blank disabled FileEntry.
     */
    public static LiveData submitJson(JSONObject params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new SubmitJsonTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs ReattendSessionTask with the map. The response is ignored, and success publishes a
     * blank disabled FileEntry.
     */
    public static LiveData reattendSession(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new ReattendSessionTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new FileEntry();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * The LiveData is typed FileEntry, but every value published is an ActionResult. Assigning it
     * to a FileEntry variable compiles only because ActionResult is assignable to FileEntry, so
     * observers may downcast to reach the parsed fields.
     */
    public static LiveData postMapParams(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new MapParamsPostTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = ActionResult.fromJson(result);
                // enabled is forced to false after parsing, whatever the JSON set, so the
                // completion value is marked like the success values of the other methods.
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new ActionResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new ActionResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * JSONObject variant that runs JsonPutTask and publishes the JsonPutResult parsed from the
     * response.
     */
    public static LiveData putJson(JSONObject params) {
        final MutableLiveData<JsonPutResult> liveData = new MutableLiveData();
        new JsonPutTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonPutResult coachingSession = JsonPutResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                JsonPutResult coachingSession = new JsonPutResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                JsonPutResult coachingSession = new JsonPutResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Uses JsonPostTask rather than the JsonPostTask2 behind fetchDetails, and unlike fetchDetails
     * it publishes the response parsed into a JsonPostResult.
     */
    public static LiveData postJson(JSONObject params) {
        final MutableLiveData<JsonPostResult> liveData = new MutableLiveData();
        new JsonPostTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonPostResult coachingSession = JsonPostResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                JsonPostResult coachingSession = new JsonPostResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                JsonPostResult coachingSession = new JsonPostResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);

            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Runs NoteAddTask with the map and publishes the NotesResult parsed from the reply.
     */
    public static LiveData addNote(HashMap params) {
        final MutableLiveData<NotesResult> liveData = new MutableLiveData();
        new NoteAddTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NotesResult coachingSession = NotesResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * Takes a JSONObject instead of a map, runs JsonParamsPostTask, and publishes the reply as a
     * NotesResult.
     */
    public static LiveData postJsonParams(JSONObject params) {
        final MutableLiveData<NotesResult> liveData = new MutableLiveData();
        new JsonParamsPostTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NotesResult coachingSession = NotesResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * PostRequestTask sends only AppUtils.baseUrl plus the map's serviceURL entry, so other keys
     * in params do not reach the server. The reply is parsed as an ActionResult and then marked
     * disabled, as in postMapParams.
     */
    public static LiveData postRequest(HashMap params) {
        final MutableLiveData<FileEntry> liveData = new MutableLiveData();
        new PostRequestTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                FileEntry coachingSession = ActionResult.fromJson(result);
                // Disabling after fromJson keeps the completion value's flag false regardless of
                // the parsed content.
                coachingSession.setEnabled(false);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                FileEntry coachingSession = new ActionResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                FileEntry coachingSession = new ActionResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }

    /**
     * PutNoteTask builds a PUT URL from serviceURL with the URL-encoded noteText as the text query
     * value. The reply is published as a NotesResult.
     */
    public static LiveData putNote(HashMap params) {
        final MutableLiveData<NotesResult> liveData = new MutableLiveData();
        new PutNoteTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NotesResult coachingSession = NotesResult.fromJson(result);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onError(String error) {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(false);
                coachingSession.setId(-1000);
                coachingSession.setName("Communication with server failed");
                liveData.setValue(coachingSession);
            }

            @Override
            public void onStart() {
                NotesResult coachingSession = new NotesResult();
                coachingSession.setEnabled(true);
                liveData.setValue(coachingSession);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
        return liveData;
    }


}
