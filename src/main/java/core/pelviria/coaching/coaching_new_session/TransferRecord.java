package core.pelviria.coaching.coaching_new_session;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import coaching2.CoachingRepository;
import coaching2.CustomField;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new-session screen's requests: the academy's custom fields, the coachee's time conflicts and
 * creating the session. Each reports on its LiveData, as CoachingRepository does.
 */
public class TransferRecord extends ViewModel {

    public final MediatorLiveData customFieldsData = new MediatorLiveData();
    public final MediatorLiveData sessionCreatedData = new MediatorLiveData();
    public final MediatorLiveData conflictData = new MediatorLiveData();

    public void loadCustomFields() {
        customFieldsData.addSource(CoachingRepository.loadCustomFields(new HashMap()), customFieldsData::setValue);
    }

    /** sessionId -1 checks a session not yet created. */
    public void checkConflicts(long coacheeId, String start, String end, long sessionId) {
        HashMap params = new HashMap();
        params.put("coacheeId", String.valueOf(coacheeId));
        params.put("startDay", start);
        params.put("endDay", end);
        params.put("sessionId", String.valueOf(sessionId));
        conflictData.addSource(CoachingRepository.validateConflicts(params), conflictData::setValue);
    }

    public void createSession(long coacheeId, long topicId, long formId, String description, int rateType, String start, String end, int eventType,
                              String address, double longitude, double latitude, String city, String country, ArrayList customFields) {
        JSONObject body = sessionBody(coacheeId, topicId, formId, description, rateType, start, end, eventType, address, longitude, latitude, city, country, customFields);
        sessionCreatedData.addSource(CoachingRepository.createSession(body), sessionCreatedData::setValue);
    }

    /**
     * A session as the server reads it, in the names it gives them back (-1 for no topic, no form or
     * no review is sent as null); each custom field as its fieldId and title (the answer).
     */
    public static JSONObject sessionBody(long coacheeId, long topicId, long formId, String description, int rateType, String start, String end, int eventType,
                                         String address, double longitude, double latitude, String city, String country, ArrayList customFields) {
        try {
            JSONArray answers = new JSONArray();
            for (Object item : customFields) {
                CustomField field = (CustomField) item;
                answers.put(new JSONObject().put("fieldId", field.getFieldId()).put("title", field.getTitle()));
            }
            return new JSONObject()
                    .put("coacheeId", coacheeId)
                    .put("topicId", topicId == -1 ? JSONObject.NULL : topicId)
                    .put("formId", formId == -1 ? JSONObject.NULL : formId)
                    .put("description", description)
                    .put("rateType", rateType == -1 ? JSONObject.NULL : rateType)
                    .put("start", start)
                    .put("end", end)
                    .put("eventType", eventType)
                    .put("location", new JSONObject().put("address", address).put("longitude", longitude).put("latitude", latitude)
                            .put("city", city).put("country", country))
                    .put("customFields", answers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
