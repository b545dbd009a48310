/*
 * Serializable holder for a QR code's event id, user id, duration and passing score, filled from
 * JSON by fromJson.
 */
package app.event;

import java.io.Serializable;

import org.json.JSONObject;

public class QrCodeInfo implements Serializable {

    private int duration;
    private int passingScore;
    private long eventId;
    private long userId;

    public int getDuration() {
        return duration;
    }

    public long getEventId() {
        return eventId;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public long getUserId() {
        return userId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setPassingScore(int passingScore) {
        this.passingScore = passingScore;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Always returns an object. A null input gives all four fields 0, and missing or non-numeric
     * keys also read as 0 through optLong and optInt. QrCodeConfig.fromJson, by contrast, returns
     * null for a null input.
     */
    public static QrCodeInfo fromJson(final JSONObject json){
        QrCodeInfo qrCodeInfo = new QrCodeInfo();
        if(json != null){
            qrCodeInfo.setEventId(json.optLong("eventId"));
            qrCodeInfo.setUserId(json.optLong("userId"));
            qrCodeInfo.setDuration(json.optInt("duration"));
            qrCodeInfo.setPassingScore(json.optInt("passingScore"));
        }
        return qrCodeInfo;
    }
}
