/*
 * Runs the coaching session card's requests and puts each kind of result on its own
 * MediatorLiveData, which the card's fragments observe from the activity-scoped instance. Most
 * loads build a parameter map and attach the repository's LiveData through report, so every value
 * the request emits, the loading marker first, reaches the target. saveNote chains a save and a
 * reload of the notes. updateSession builds a JSON PUT itself and writes the loading, result or
 * error values straight to updateResultData.
 */
package core.schoox.coaching.coaching_card;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import coaching2.CoachingRepository;
import coaching2.CustomFieldsResult;
import coaching2.PagedResult;

import core.pelviria.coaching.coaching_new_session.TransferRecord;
import core.schoox.utils.HttpHelper;

import data.ApiRepository;
import data.JsonPutTask;
import data.NotesResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session card's and the edit screen's requests, each reported on its LiveData as
 * ApiRepository does: a loading marker (enabled), then the result or an error marker (id -1000).
 * A session's actions are POSTed to the URLs its _actions give.
 */
public class CoachingCardViewModel extends ViewModel {

    /**
     * loadSession fills this one; loadSignoff makes the same session request but reports into
     * signoffResult.
     */
    public final MediatorLiveData sessionLiveData = new MediatorLiveData();
    public final MediatorLiveData sessionUpdateResult = new MediatorLiveData();
    public final MediatorLiveData sectionUpdateResult = new MediatorLiveData();
    public final MediatorLiveData formUpdateResult = new MediatorLiveData();
    public final MediatorLiveData signoffUpdateResult = new MediatorLiveData();
    public final MediatorLiveData detailsResult = new MediatorLiveData();
    public final MediatorLiveData formResult = new MediatorLiveData();
    public final MediatorLiveData signoffResult = new MediatorLiveData();
    public final MediatorLiveData notesResult = new MediatorLiveData();
    public final MediatorLiveData previousSessionResult = new MediatorLiveData();
    public final MediatorLiveData<CustomFieldsResult> customFieldsData = new MediatorLiveData<>();
    public final MediatorLiveData<PagedResult> updateResultData = new MediatorLiveData<>();

    private static void report(MediatorLiveData target, LiveData source) {
        // Forwards each value the source emits to target unchanged, so observers see the loading
        // marker and then the result or the error marker, in order.
        target.addSource(source, target::setValue);
    }

    public void loadSession(long sessionId) {
        HashMap params = new HashMap();
        params.put("sessionId", String.valueOf(sessionId));
        report(sessionLiveData, ApiRepository.fetchCoachingSession(params));
    }

    public void loadForm(String formUrl, long sessionId, int selectedSection) {
        HashMap params = new HashMap();
        params.put("serviceURL", formUrl);
        params.put("selectedSection", String.valueOf(selectedSection));
        report(formResult, ApiRepository.fetchSelectedSection(params));
    }

    /** The sign-off state is the session's own (its form outcome's sign-off times). */
    public void loadSignoff(long sessionId) {
        HashMap params = new HashMap();
        params.put("sessionId", String.valueOf(sessionId));
        report(signoffResult, ApiRepository.fetchCoachingSession(params));
    }

    public void loadNotes(String notesUrl, long sessionId, int offset) {
        HashMap params = new HashMap();
        params.put("serviceURL", notesUrl);
        params.put("offset", String.valueOf(offset));
        report(notesResult, ApiRepository.fetchNotes(params));
    }

    /** Adds a note at the session's addNote URL, or edits the note at noteUrl; the notes reload after. */
    public void saveNote(String notesUrl, String addNoteUrl, String noteUrl, String text) {
        HashMap params = new HashMap();
        // With no noteUrl, the text is POSTed to addNoteUrl as a new note; with a noteUrl, it is
        // PUT there as an edit.
        params.put("serviceURL", noteUrl == null ? addNoteUrl : noteUrl);
        params.put("noteText", text);
        LiveData saved = noteUrl == null ? ApiRepository.addNote(params) : ApiRepository.putNote(params);
        // The save's own values are not forwarded to notesResult. On its first value that is no
        // longer loading, success or error alike, the source is removed so the reload runs only
        // once. The list then reloads from offset 0, so observers see the saved note.
        notesResult.addSource(saved, value -> {
            if (!((NotesResult) value).isLoading()) {
                notesResult.removeSource(saved);
                loadNotes(notesUrl, 0, 0);
            }
        });
    }

    public void loadPreviousSession(String previousSessionUrl, long sessionId) {
        HashMap params = new HashMap();
        params.put("serviceURL", previousSessionUrl);
        report(previousSessionResult, ApiRepository.fetchCoachingSession(params));
    }

    public void deleteSession(String url) {
        HashMap params = new HashMap();
        params.put("serviceURL", url);
        report(detailsResult, ApiRepository.postMapParams(params));
    }

    public void completeSession(String url) {
        HashMap params = new HashMap();
        params.put("serviceURL", url);
        // Completion and acceptance share sessionUpdateResult as their target.
        report(sessionUpdateResult, ApiRepository.postRequest(params));
    }

    public void acceptSession(String url) {
        HashMap params = new HashMap();
        params.put("reattendSessionURL", url);
        report(sessionUpdateResult, ApiRepository.reattendSession(params));
    }

    public void loadCustomFields() {
        report(customFieldsData, CoachingRepository.loadCustomFields(new HashMap()));
    }

    /**
     * PUTs the session, in the body the new-session screen sends plus its recurrence, to the edit
     * action's URL; the reply is read as a PagedResult, as a created session's is.
     */
    public void updateSession(String url, long coacheeId, long topicId, long formId, String description, int rateType, String start, String end,
                              int eventType, String address, double longitude, double latitude, String city, String country,
                              Object recurrence, ArrayList customFields) {
        // The outer object carries the target URL as serviceURL and the session body as param;
        // this is the object handed to JsonPutTask.
        JSONObject request = new JSONObject();
        try {
            JSONObject body = TransferRecord.sessionBody(coacheeId, topicId, formId, description, rateType, start, end, eventType,
                    address, longitude, latitude, city, country, customFields);
            // The recurrence's toString must be the text of a JSON object. Anything else raises a
            // JSONException, which becomes the IllegalStateException below.
            if (recurrence != null) body.put("recurrent", new JSONObject(recurrence.toString()));
            request.put("serviceURL", url).put("param", body);
        } catch (JSONException e) {
            // A JSON error is rethrown as an unchecked exception, so no request starts and
            // updateResultData gets no value.
            throw new IllegalStateException(e);
        }
        new JsonPutTask(request, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // A new PagedResult with enabled set is the loading marker, matching the markers
                // ApiRepository emits.
                PagedResult result = new PagedResult();
                result.setEnabled(true);
                updateResultData.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                updateResultData.setValue(PagedResult.fromJson(response));
            }

            @Override
            public void onError(String errorMessage) {
                PagedResult result = new PagedResult();
                // Id -1000 is the error marker that observers check for. The message is fixed, and
                // errorMessage is not passed on.
                result.setId(-1000);
                result.setName("Communication with server failed");
                updateResultData.setValue(result);
            }

            @Override
            public void onFinish() {
            }
        }).execute();
    }
}
