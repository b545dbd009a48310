/*
 * Carries a session card's values to the edit screen as one serializable bundle. The constructor
 * takes every value by position, and each getter returns its value unchanged. The four id strings
 * hold edit-action URLs rather than numbers, and they cover a single session, one occurrence, it
 * and future ones, or all of them. expired and completed are snapshots taken when the bundle is
 * built.
 */
package data;

import coaching.RecurrenceRule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the edit screen gets of a session card: the session's values, the URLs of its edit
 * actions (one session, this occurrence, this and future ones, all), whether its start has
 * passed (expired) and whether it is finalized (completed).
 */
public class EditSessionData implements Serializable {

    private final long coacheeId;
    private final long topicId;
    private final long formId;
    private final int reviewType;
    private final int eventType;
    /**
     * The constructor takes longitude before latitude, the reverse of the usual latitude,
     * longitude order, so call sites must pass them this way round.
     */
    private final double longitude;
    private final double latitude;
    private final String coacheeName;
    private final String coacheeImage;
    private final String topicTitle;
    private final String formTitle;
    private final String description;
    /**
     * Kept as the text the card gave; nothing here parses the dates or checks that the end follows
     * the start.
     */
    private final String startDate;
    private final String endDate;
    private final String address;
    private final String locality;
    private final String country;
    private final String sessionId;
    private final String allSessionsId;
    /**
     * Like sessionId, these hold URLs, which is why they are strings; each one targets a different
     * set of occurrences of a recurring session.
     */
    private final String occurrenceId;
    private final String futureSessionsId;
    /**
     * Fixed at construction, so it does not change if the session's start passes while the edit
     * screen is open.
     */
    private final boolean expired;
    private final boolean completed;
    private final RecurrenceRule recurrence;
    /**
     * The caller's list is stored as given, not copied, so final fixes only the reference; later
     * changes to that list show through getCustomFields.
     */
    private final ArrayList customFields;

    /**
     * Fourteen String parameters run in a row, so swapping two, such as startDate and endDate or
     * allSessionsId and occurrenceId, still compiles and silently mixes the values.
     */
    public EditSessionData(long coacheeId, long topicId, long formId, int reviewType, int eventType, double longitude, double latitude,
                           String coacheeName, String coacheeImage, String topicTitle, String formTitle, String description, String startDate,
                           String endDate, String address, String locality, String country, String sessionId, String allSessionsId,
                           String occurrenceId, String futureSessionsId, boolean expired, boolean completed, RecurrenceRule recurrence,
                           ArrayList customFields) {
        this.coacheeId = coacheeId;
        this.topicId = topicId;
        this.formId = formId;
        this.reviewType = reviewType;
        this.eventType = eventType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.coacheeName = coacheeName;
        this.coacheeImage = coacheeImage;
        this.topicTitle = topicTitle;
        this.formTitle = formTitle;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.address = address;
        this.locality = locality;
        this.country = country;
        this.sessionId = sessionId;
        this.allSessionsId = allSessionsId;
        this.occurrenceId = occurrenceId;
        this.futureSessionsId = futureSessionsId;
        this.expired = expired;
        this.completed = completed;
        this.recurrence = recurrence;
        this.customFields = customFields;
    }

    public long getCoacheeId() {
        return coacheeId;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getFormId() {
        return formId;
    }

    public int getReviewType() {
        return reviewType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCoacheeName() {
        return coacheeName;
    }

    public String getCoacheeImage() {
        return coacheeImage;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAddress() {
        return address;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountry() {
        return country;
    }

    /** The update URL of a single session; empty for a recurring one. */
    public String getSessionId() {
        return sessionId;
    }

    public String getAllSessionsId() {
        return allSessionsId;
    }

    public String getOccurrenceId() {
        return occurrenceId;
    }

    public String getFutureSessionsId() {
        return futureSessionsId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The session's recurrence, sent back with an update. */
    public RecurrenceRule getRecurrence() {
        return recurrence;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }
}
