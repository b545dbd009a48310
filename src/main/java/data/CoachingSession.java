/*
 * Holds one coaching session read from a server JSON payload and hands its values to the rest of
 * the app through getters and setters. fromJson fills an instance in a fixed order: top-level
 * numbers first, then the "_embedded" objects (form, topic, event, participants, outcome,
 * location, rates, custom fields, recurrence), then the "_actions" URLs, and last "_links". The
 * order matters because the "_links" step passes many earlier values to SectionList.buildSections.
 * These include the participant ids, progress, sign-off requirement, form visibility and the flags
 * that hasSessionDetails and hasEditActions derive from the action URLs.
 * isCurrentUserNotParticipant compares the stored participant ids with the current user of the
 * Application_Pelviria singleton.
 */
package data;

import coaching.RecurrenceRule;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileEntry;

import coaching2.ReviewType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.CourseFilter;

/**
 * Inherits from FileEntry, including the enabled flag that fromJson clears on every session it
 * builds.
 */
public class CoachingSession extends FileEntry
{
    /**
     * Set from "formId" and falls back to 0 when the key is missing or is not a number.
     */
    private long formId;
    private String description;
    /**
     * state and status are the raw integers from the payload, 0 when absent; no mapping to named
     * values happens in this class.
     */
    private int state;
    private int status;
    /**
     * rateType and rateKind are written together, and only when the payload has a "rateType" key.
     * Otherwise rateType stays 0 and rateKind stays null.
     */
    private int rateType;
    private ReviewType rateKind;
    /**
     * Despite its name, fromJson stores here the rate whose user id equals the current user's id,
     * whether that user is the coach or the coachee.
     */
    private FormRate coachRate;
    /**
     * Set only when the current user is the coach and rateKind is not COACH_ONLY, for a rate entry
     * that belongs to another user.
     */
    private FormRate coacheeRate;
    /**
     * The action URLs below come from the "_actions" object and stay null when the server omits
     * that action. An action object without a "url" key yields the empty string from optString.
     */
    private String completeUrl;
    private String downloadIcsUrl;
    private String downloadPdfUrl;
    private String addNoteUrl;
    private String cancelAttendanceUrl;
    private String reattendUrl;
    private String upsertRateUrl;
    /**
     * The four delete URLs are the inputs of hasSessionDetails.
     */
    private String deleteUrl;
    private String deleteAllUrl;
    private String deleteSpecificUrl;
    private String deleteThisAndAllFutureUrl;
    /**
     * The update URL and the three edit URLs are the inputs of hasEditActions.
     */
    private String updateUrl;
    private String editAllUrl;
    private String editSpecificUrl;
    private String editThisAndAllFutureUrl;
    /**
     * formHref, notesHref and lastSessionHref come from the matching "_links" entries and stay
     * null when the entry is missing.
     */
    private String formHref;
    private String notesHref;
    private String lastSessionHref;
    private String formTitle;
    /**
     * Untyped list built by CoachingSessionItem.parseList; it stays null unless "_embedded"
     * carries a "customFields" array.
     */
    private ArrayList customFields;
    /**
     * -1 means no topic. fromJson also falls back to -1 when a topic object has no "id".
     */
    private long topicId = -1;
    private String topicTitle;
    /**
     * outcomeCount, itemCount and progress come from "formOutcome" and default to 0. progress is
     * one of the values handed to SectionList.buildSections.
     */
    private int outcomeCount;
    private int itemCount;
    private int progress;
    /**
     * Coach and coachee identity fields are taken only from the first element of the "coaches" and
     * "coachees" arrays. Missing name parts become empty strings.
     */
    private String coachFirstName;
    private String coachMiddleName;
    private String coachLastName;
    private String coacheeFirstName;
    private String coacheeMiddleName;
    private String coacheeLastName;
    /**
     * coacheeId and coachId stay 0 when no participant data is present, and
     * isCurrentUserNotParticipant compares against these values.
     */
    private long coacheeId;
    private String coacheePhotoUrl;
    private long coachId;
    private String coachPhotoUrl;

    /**
     * Holds whatever DateUtils.toMillis returns for the event's "start" string, while startText
     * keeps that same string unparsed.
     */
    private long startTime;
    private String startText;
    private String endText;
    private int eventType;
    private boolean formVisibleToCoachee;
    /**
     * Stays null unless the form has a non-zero "signOffType" and a non-zero
     * "signOffRequirementType".
     */
    private SignOffRequirementType signOffRequirement;
    private SignOffType signOffType;
    private boolean allowCompletedFormEditFromCoach;
    /**
     * Sign-off moments are kept as the raw strings from "formOutcome", the empty string when
     * absent.
     */
    private String coachSignOffAt;
    private String coacheeSignOffAt;
    private String address;
    private String city;
    private String country;
    /**
     * Coordinates default to 0 when the location object lacks them, so 0,0 cannot be told apart
     * from a missing value.
     */
    private double longitude;
    private double latitude;
    /**
     * Starts as an empty list, so a session whose payload has no "_links" key still returns a
     * non-null list.
     */
    private ArrayList linkedIds = new ArrayList<>();

    /**
     * Null unless "_embedded" has a "recurrent" object.
     */
    private RecurrenceRule recurrence;

    public String getCoacheeFirstName() {
        return coacheeFirstName;
    }

    public FormRate getCoachRate() {
        return coachRate;
    }

    public void setNotesHref(String notesHref) {
        this.notesHref = notesHref;
    }

    public long getCoacheeId() {
        return coacheeId;
    }

    public boolean isAllowCompletedFormEditFromCoach() {
        return allowCompletedFormEditFromCoach;
    }

    public void setCoacheeRate(FormRate rate) {
        coacheeRate = rate;
    }

    public String getCoacheeLastName() {
        return coacheeLastName;
    }

    public boolean isFormVisibleToCoachee() {
        return formVisibleToCoachee;
    }

    public String getCoacheeMiddleName() {
        return coacheeMiddleName;
    }

    /**
     * Returns true only when the academy is active, not suspended and has coaching enabled, and
     * the current user is neither coach nor coachee. Example: coachId 5, coacheeId 9, current user
     * 7 in an active academy gives true; current user 5 gives false. Since unparsed ids are 0, a
     * current user id of 0 counts as a participant.
     */
    public boolean isCurrentUserNotParticipant() {
        Application_Pelviria app = Application_Pelviria.getInstance();
        CourseFilter academy = app.getAcademy();
        return !academy.isCoachingDisabled() && !academy.isSuspended() && academy.isActive() && app.getCurrentUserId() != coachId && app.getCurrentUserId() != coacheeId;
    }

    public void setLastSessionHref(String lastSessionHref) {
        this.lastSessionHref = lastSessionHref;
    }

    public String getCoacheePhotoUrl() {
        return coacheePhotoUrl;
    }

    public void setAddNoteUrl(String addNoteUrl) {
        this.addNoteUrl = addNoteUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCoacheeSignOffAt() {
        return coacheeSignOffAt;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public void setUpsertRateUrl(String upsertRateUrl) {
        this.upsertRateUrl = upsertRateUrl;
    }

    public void setReattendUrl(String reattendUrl) {
        this.reattendUrl = reattendUrl;
    }

    public int getOutcomeCount() {
        return outcomeCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setAllowCompletedFormEditFromCoach(boolean allowCompletedFormEditFromCoach) {
        this.allowCompletedFormEditFromCoach = allowCompletedFormEditFromCoach;
    }

    public void setRecurrence(RecurrenceRule recurrence) {
        this.recurrence = recurrence;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }

    /**
     * Stores the passed list itself rather than a copy, so later changes the caller makes to it
     * show up here.
     */
    public void setLinkedIds(ArrayList acc) {
        linkedIds = acc;
    }

    public void setRateKind(ReviewType rateKind) {
        this.rateKind = rateKind;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setDownloadIcsUrl(String downloadIcsUrl) {
        this.downloadIcsUrl = downloadIcsUrl;
    }

    public String getDeleteAllUrl() {
        return deleteAllUrl;
    }

    public void setCancelAttendanceUrl(String cancelAttendanceUrl) {
        this.cancelAttendanceUrl = cancelAttendanceUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeleteSpecificUrl() {
        return deleteSpecificUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSignOffRequirement(SignOffRequirementType signOffRequirement) {
        this.signOffRequirement = signOffRequirement;
    }

    public void setCoachFirstName(String coachFirstName) {
        this.coachFirstName = coachFirstName;
    }

    public void setSignOffType(SignOffType signOffType) {
        this.signOffType = signOffType;
    }

    public String getDeleteThisAndAllFutureUrl() {
        return deleteThisAndAllFutureUrl;
    }

    public void setCoachId(long coachId) {
        this.coachId = coachId;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getDescription() {
        return description;
    }

    public void setCoachLastName(String coachLastName) {
        this.coachLastName = coachLastName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCoachMiddleName(String coachMiddleName) {
        this.coachMiddleName = coachMiddleName;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getDownloadPdfUrl() {
        return downloadPdfUrl;
    }

    public void setCoachPhotoUrl(String coachPhotoUrl) {
        this.coachPhotoUrl = coachPhotoUrl;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setCoachSignOffAt(String coachSignOffAt) {
        this.coachSignOffAt = coachSignOffAt;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getEditAllUrl() {
        return editAllUrl;
    }

    public void setCoacheeFirstName(String coacheeFirstName) {
        this.coacheeFirstName = coacheeFirstName;
    }

    public void setCoachRate(FormRate rate) {
        coachRate = rate;
    }

    public String getEditSpecificUrl() {
        return editSpecificUrl;
    }

    public void setCoacheeId(long coacheeId) {
        this.coacheeId = coacheeId;
    }

    public String getEditThisAndAllFutureUrl() {
        return editThisAndAllFutureUrl;
    }

    public String getEndText() {
        return endText;
    }

    public void setCoacheeLastName(String coacheeLastName) {
        this.coacheeLastName = coacheeLastName;
    }

    public int getEventType() {
        return eventType;
    }

    public void setCoacheeMiddleName(String coacheeMiddleName) {
        this.coacheeMiddleName = coacheeMiddleName;
    }

    public long getFormId() {
        return formId;
    }

    public void setCoacheePhotoUrl(String coacheePhotoUrl) {
        this.coacheePhotoUrl = coacheePhotoUrl;
    }

    public void setCoacheeSignOffAt(String coacheeSignOffAt) {
        this.coacheeSignOffAt = coacheeSignOffAt;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setCompleteUrl(String completeUrl) {
        this.completeUrl = completeUrl;
    }

    public String getFormHref() {
        return formHref;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setOutcomeCount(int outcomeCount) {
        this.outcomeCount = outcomeCount;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNotesHref() {
        return notesHref;
    }

    public FormRate getCoacheeRate() {
        return coacheeRate;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }

    /**
     * True as soon as any of the four delete URLs comes back non-null from AppUtils.nullIfEmpty. A
     * session that has only edit URLs reports false here; fromJson passes this result to
     * SectionList.buildSections.
     */
    public boolean hasSessionDetails() {
        return AppUtils.nullIfEmpty(getDeleteUrl()) != null || AppUtils.nullIfEmpty(getDeleteAllUrl()) != null ||
                AppUtils.nullIfEmpty(getDeleteSpecificUrl()) != null || AppUtils.nullIfEmpty(getDeleteThisAndAllFutureUrl()) != null;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getLastSessionHref() {
        return lastSessionHref;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    /**
     * Same test as hasSessionDetails but over the update and the three edit URLs. Example: only
     * editAll set gives true here and false from hasSessionDetails.
     */
    public boolean hasEditActions() {
        return AppUtils.nullIfEmpty(getUpdateUrl()) != null || AppUtils.nullIfEmpty(getEditAllUrl()) != null ||
                AppUtils.nullIfEmpty(getEditSpecificUrl()) != null || AppUtils.nullIfEmpty(getEditThisAndAllFutureUrl()) != null;
    }

    public void setDeleteAllUrl(String deleteAllUrl) {
        this.deleteAllUrl = deleteAllUrl;
    }

    public void setDeleteSpecificUrl(String deleteSpecificUrl) {
        this.deleteSpecificUrl = deleteSpecificUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setDeleteThisAndAllFutureUrl(String deleteThisAndAllFutureUrl) {
        this.deleteThisAndAllFutureUrl = deleteThisAndAllFutureUrl;
    }

    public String getAddNoteUrl() {
        return addNoteUrl;
    }

    public int getRateType() {
        return rateType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpsertRateUrl() {
        return upsertRateUrl;
    }

    public String getReattendUrl() {
        return reattendUrl;
    }

    public void setDownloadPdfUrl(String downloadPdfUrl) {
        this.downloadPdfUrl = downloadPdfUrl;
    }

    public String getAddress() {
        return address;
    }

    public RecurrenceRule getRecurrence() {
        return recurrence;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public ReviewType getRateKind() {
        return rateKind;
    }

    public void setEditAllUrl(String editAllUrl) {
        this.editAllUrl = editAllUrl;
    }

    public ArrayList getLinkedIds() {
        return linkedIds;
    }

    public int getStatus() {
        return status;
    }

    public void setEditSpecificUrl(String editSpecificUrl) {
        this.editSpecificUrl = editSpecificUrl;
    }

    public String getDownloadIcsUrl() {
        return downloadIcsUrl;
    }

    public void setEditThisAndAllFutureUrl(String editThisAndAllFutureUrl) {
        this.editThisAndAllFutureUrl = editThisAndAllFutureUrl;
    }

    public String getCancelAttendanceUrl() {
        return cancelAttendanceUrl;
    }

    public SignOffRequirementType getSignOffRequirement() {
        return signOffRequirement;
    }

    public String getCity() {
        return city;
    }

    public SignOffType getSignOffType() {
        return signOffType;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public String getCoachFirstName() {
        return coachFirstName;
    }

    public String getStartText() {
        return startText;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getCoachId() {
        return coachId;
    }


    public int getState() {
        return state;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getCoachLastName() {
        return coachLastName;
    }

    public void setFormHref(String formHref) {
        this.formHref = formHref;
    }

    public String getCoachMiddleName() {
        return coachMiddleName;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setFormVisibleToCoachee(boolean formVisibleToCoachee) {
        this.formVisibleToCoachee = formVisibleToCoachee;
    }

    public String getCoachPhotoUrl() {
        return coachPhotoUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCoachSignOffAt() {
        return coachSignOffAt;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns null for null input, and also returns null when any exception is thrown while
     * reading. Partial sessions are never returned. Lookups are lenient opt calls with defaults,
     * except getJSONObject on the rates and participant arrays.
     */
    public static CoachingSession fromJson(JSONObject json) {
        if (json == null) return null;

        CoachingSession session = new CoachingSession();
        // Every parsed session starts disabled, whatever the payload says.
        session.setEnabled(false);
        // The single try covers all steps. An empty "coaches" or "coachees" array makes
        // getJSONObject(0) throw, and the whole session then comes back as null.
        try {
            session.setFormId(json.optLong("formId", 0));
            session.setDescription(json.optString("description", ""));
            session.setState(json.optInt("state", 0));
            session.setStatus(json.optInt("status", 0));
            // Because the key is known to exist, the differing defaults (1 for rateKind, 0 for
            // rateType) only apply when the value cannot be read as an int.
            if (json.has("rateType")) {
                session.setRateKind(ReviewType.findBy(json.optInt("rateType", 1)));
                session.setRateType(json.optInt("rateType", 0));
            }
            JSONObject _embedded = json.optJSONObject("_embedded");
            if (_embedded != null) {
                JSONObject form = _embedded.optJSONObject("form");
                if (form != null) {
                    // A zero or missing signOffType leaves both sign-off fields null. A non-zero
                    // code that matches no constant falls back inside findBy to SIGN_OFF, and for
                    // the requirement to COACH_ONLY.
                    if (form.has("signOffType")) {
                        int type = form.optInt("signOffType", 0);
                        if (type != 0) {
                            session.setSignOffType(SignOffType.findBy(type));
                            int requiredType = form.optInt("signOffRequirementType", 0);
                            if (requiredType != 0)
                                session.setSignOffRequirement(SignOffRequirementType.findBy(requiredType));
                        }
                    }

                    // These three keys are read only when present, so absent keys keep the field
                    // defaults: a null title and false for both flags.
                    if (form.has("title")) session.setFormTitle(form.optString("title", ""));
                    if (form.has("formVisibleToCoachee"))
                        session.setFormVisibleToCoachee(form.optBoolean("formVisibleToCoachee"));
                    if (form.has("allowCompletedFormEditFromCoach"))
                        session.setAllowCompletedFormEditFromCoach(form.optBoolean("allowCompletedFormEditFromCoach"));
                }

                JSONObject topic = _embedded.optJSONObject("topic");
                if (topic != null) {
                    session.setTopicTitle(topic.optString("title", ""));
                    session.setTopicId(topic.optLong("id", -1));
                }

                JSONObject event = _embedded.optJSONObject("event");
                if (event != null) {
                    // The "start" string is read twice, once converted through DateUtils.toMillis
                    // and once kept as text. A missing "start" reaches toMillis as the empty
                    // string from optString.
                    session.setStartTime(DateUtils.toMillis(event.optString("start")));
                    session.setStartText(event.optString("start"));
                    session.setEndText(event.optString("end"));
                    session.setEventType(event.optInt("eventType", 0));
                }
                JSONArray coaches = _embedded.optJSONArray("coaches");
                if (coaches != null) {
                    // Only index 0 is read; additional coaches are ignored. A first element
                    // without a "user" object leaves the coach fields at their defaults.
                    JSONObject coach = coaches.getJSONObject(0).optJSONObject("user");
                    if (coach != null) {
                        session.setCoachId(coach.optLong("id", 0));
                        session.setCoachPhotoUrl(coach.optString("photoUrl"));
                        session.setCoachFirstName(coach.optString("firstName", ""));
                        session.setCoachMiddleName(coach.optString("middleName", ""));
                        session.setCoachLastName(coach.optString("lastName", ""));
                    }
                }
                JSONArray coachees = _embedded.optJSONArray("coachees");
                if (coachees != null) {
                    // Same rule as for coaches: only the first coachee's "user" is used, and an
                    // empty array throws into the catch below.
                    JSONObject coachee =
                            coachees.getJSONObject(0).optJSONObject("user");
                    if (coachee != null) {
                        session.setCoacheeId(coachee.optLong("id", 0));
                        session.setCoacheePhotoUrl(coachee.optString("photoUrl"));
                        session.setCoacheeFirstName(coachee.optString("firstName", ""));
                        session.setCoacheeMiddleName(coachee.optString("middleName", ""));
                        session.setCoacheeLastName(coachee.optString("lastName", ""));
                    }
                }

                JSONObject formOutcomeEntity = _embedded.optJSONObject("formOutcome");
                if (formOutcomeEntity != null) {
                    session.setOutcomeCount(formOutcomeEntity.optInt("outcomes", 0));
                    session.setItemCount(formOutcomeEntity.optInt("items", 0));
                    session.setProgress(formOutcomeEntity.optInt("progress", 0));
                    session.setCoachSignOffAt(formOutcomeEntity.optString("coachSignOffAt", ""));
                    session.setCoacheeSignOffAt(formOutcomeEntity.optString("coacheeSignOffAt", ""));
                }
                JSONObject location = _embedded.optJSONObject("location");
                if (location != null) {
                    session.setAddress(location.optString("address", ""));
                    session.setLongitude(location.optDouble("longitude", 0));
                    session.setLatitude(location.optDouble("latitude", 0));
                    // Both branches yield a string, either the optString value or the empty
                    // string, so city and country are not left null once a location object exists.
                    session.setCity(AppUtils.nullIfEmpty(location.optString("city")) != null ? location.optString("city", "") : "");
                    session.setCountry(AppUtils.nullIfEmpty(location.optString("country")) != null ? location.optString("country", "") : "");
                }

                JSONArray rates = _embedded.optJSONArray("rates");
                if (rates != null) {
                    // The current user's own rate, otherwise the other participant's rate when the coach is viewing
                    for (int i = 0; i < rates.length(); i++) {
                        // This check relies on coachId and rateKind having been set in the earlier
                        // steps. Example: current user 5 is the coach and rates exist for users 5
                        // and 9 with rateKind not COACH_ONLY; user 5's rate goes to coachRate and
                        // user 9's to coacheeRate. A null rateKind also passes the COACH_ONLY
                        // test. Entries matching neither branch are dropped, and a later matching
                        // entry overwrites an earlier one.
                        FormRate rate = FormRate.fromJson(rates.getJSONObject(i));
                        if (rate.getUserId() == Application_Pelviria.getInstance().getCurrentUserId()) {
                            session.setCoachRate(rate);
                        } else if (session.getRateKind() != ReviewType.COACH_ONLY && session.getCoachId() == Application_Pelviria.getInstance().getCurrentUserId()) {
                            session.setCoacheeRate(rate);
                        }
                    }
                }

                // Presence is checked as an array, but its JSON text is what
                // CoachingSessionItem.parseList receives.
                if (_embedded.optJSONArray("customFields") != null) {
                    session.setCustomFields(CoachingSessionItem.parseList(_embedded.optString("customFields")));
                }

                JSONObject recurrent = _embedded.optJSONObject("recurrent");
                if (recurrent != null) {
                    session.setRecurrence(RecurrenceRule.fromJson(recurrent));
                }
            }

            // "_actions" must be read before "_links", because the sections built there depend on
            // hasSessionDetails and hasEditActions, which read these URLs.
            if (json.has("_actions")) {
                JSONObject actions = json.optJSONObject("_actions");
                if (actions != null) {
                    JSONObject complete = actions.optJSONObject("complete");
                    if (complete != null) {
                        session.setCompleteUrl(complete.optString("url"));
                    }
                    JSONObject downloadICS = actions.optJSONObject("downloadICS");
                    if (downloadICS != null) {
                        session.setDownloadIcsUrl(downloadICS.optString("url"));
                    }
                    JSONObject downloadFormOutcomePdf = actions.optJSONObject("downloadFormOutcomePdf");
                    if (downloadFormOutcomePdf != null) {
                        session.setDownloadPdfUrl(downloadFormOutcomePdf.optString("url"));
                    }
                    JSONObject addNote = actions.optJSONObject("addNote");
                    if (addNote != null) {
                        session.setAddNoteUrl(addNote.optString("url"));
                    }
                    JSONObject cancelAttendance = actions.optJSONObject("cancelAttendance");
                    if (cancelAttendance != null) {
                        session.setCancelAttendanceUrl(cancelAttendance.optString("url"));
                    }

                    JSONObject reattend = actions.optJSONObject("reattend");
                    if (reattend != null) {
                        session.setReattendUrl(reattend.optString("url"));
                    }

                    JSONObject upsertRate = actions.optJSONObject("upsertRate");
                    if (upsertRate != null) {
                        session.setUpsertRateUrl(upsertRate.optString("url"));
                    }
                    JSONObject delete = actions.optJSONObject("delete");
                    if (delete != null) {
                        session.setDeleteUrl(delete.optString("url"));
                    }

                    JSONObject deleteSpecific = actions.optJSONObject("deleteSpecific");
                    if (deleteSpecific != null) {
                        session.setDeleteSpecificUrl(deleteSpecific.optString("url"));
                    }
                    JSONObject deleteThisAndAllFuture = actions.optJSONObject("deleteThisAndAllFuture");
                    if (deleteThisAndAllFuture != null) {
                        session.setDeleteThisAndAllFutureUrl(deleteThisAndAllFuture.optString("url"));
                    }

                    JSONObject deleteAll = actions.optJSONObject("deleteAll");
                    if (deleteAll != null) {
                        session.setDeleteAllUrl(deleteAll.optString("url"));
                    }

                    JSONObject update = actions.optJSONObject("update");
                    if (update != null) {
                        session.setUpdateUrl(update.optString("url"));
                    }

                    JSONObject editSpecific = actions.optJSONObject("editSpecific");
                    if (editSpecific != null) {
                        session.setEditSpecificUrl(editSpecific.optString("url"));
                    }

                    JSONObject editThisAndAllFuture = actions.optJSONObject("editThisAndAllFuture");
                    if (editThisAndAllFuture != null) {
                        session.setEditThisAndAllFutureUrl(editThisAndAllFuture.optString("url"));
                    }

                    JSONObject editAll = actions.optJSONObject("editAll");
                    if (editAll != null) {
                        session.setEditAllUrl(editAll.optString("url"));
                    }
                }
            }

            if (json.has("_links")) {
                JSONObject links = json.optJSONObject("_links");
                if (links != null) {
                    // Only the key names of "_links" are collected, not their hrefs; these names
                    // are the first argument to SectionList.buildSections.
                    Iterator<String> keys = links.keys();
                    ArrayList<String> acc = new ArrayList<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        acc.add(key);
                    }
                    // Every argument here comes from a step above. Moving this call earlier would
                    // pass default values such as 0 ids, 0 progress, null requirement and false
                    // flags. isCurrentUserNotParticipant also reads the app singleton at parse
                    // time.
                    session.setLinkedIds(SectionList.buildSections(acc, session.coachId, session.coacheeId, session.progress, session.signOffRequirement, session.isFormVisibleToCoachee(), session.isCurrentUserNotParticipant(), session.hasSessionDetails(), session.hasEditActions()));
                    if (links.has("form")) {
                        JSONObject form = links.optJSONObject("form");
                        if (form != null) {
                            session.setFormHref(form.optString("href"));
                        }
                    }
                    if (links.has("notes")) {
                        JSONObject notes = links.optJSONObject("notes");
                        if (notes != null) {
                            session.setNotesHref(notes.optString("href"));
                        }
                    }
                    if (links.has("lastSession")) {
                        JSONObject lastSession = links.optJSONObject("lastSession");
                        if (lastSession != null) {
                            session.setLastSessionHref(lastSession.optString("href"));
                        }
                    }
                } else {
                    // A "_links" value that is present but not an object gives an empty list, the
                    // same result as when the key is missing altogether.
                    session.setLinkedIds(new ArrayList<>());
                }
            }
            return session;
        } catch (Exception e) {
            // Any failure, including runtime exceptions from the calls above, is logged and turned
            // into a null result for the caller.
            AppUtils.logException(e);
            return null;
        }
    }
}
