/*
 * Holds one automated response: an enabled flag kept as an int, a first and last day in epoch
 * seconds with 0 meaning unset, a subject and a message. parse builds it from the server's JSON
 * "data" object. The day setters round any nonzero value to the start or end of its day in the
 * default time zone, so every day that reaches the fields has been through that rounding.
 */
package pelviria.autoresponse;

import core.pelviria.utils.DateUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class AutomatedResponseSettings {
    private int enabled;
    private long firstDay;
    private long lastDay;
    private String message;
    private String subject;

    /**
     * Returns null when the text is not JSON or has no "data" object. Missing fields fall back to
     * 0 or an empty string, so a missing day counts as unset.
     */
    public static AutomatedResponseSettings parse(String text) {
        try {
            AutomatedResponseSettings settings = new AutomatedResponseSettings();
            JSONObject jsonObject = new JSONObject(text).getJSONObject("data");
            settings.setEnabled(jsonObject.optInt("enabled"));
            settings.setMessage(jsonObject.optString("message"));
            settings.setSubject(jsonObject.optString("subject"));
            // Server days are shifted back by the zone and DST offset of the user's calendar
            if (jsonObject.optLong("firstDay") == 0) {
                settings.setFirstDay(0);
            } else {
                long timeStamp = jsonObject.optLong("firstDay");
                Calendar userCalendar = Calendar.getInstance(DateUtils.getTimeZone());
                userCalendar.setTimeInMillis(timeStamp * 1000);
                // Example in a UTC+2 zone without DST: the offset is -7200000 ms, so 7200 s are
                // taken off. A server value at 00:00 UTC of a day becomes 22:00 UTC of the day
                // before, which is local midnight of that day.
                int timeZoneOffset = -(userCalendar.get(Calendar.DST_OFFSET) + userCalendar.get(Calendar.ZONE_OFFSET));
                settings.setFirstDay(timeStamp + (timeZoneOffset / 1000));
            }
            if (jsonObject.optLong("lastDay") == 0) {
                settings.setLastDay(0);
            } else {
                long timeStamp = jsonObject.optLong("lastDay");
                Calendar userCalendar = Calendar.getInstance(DateUtils.getTimeZone());
                userCalendar.setTimeInMillis(timeStamp * 1000);
                int timeZoneOffset = -(userCalendar.get(Calendar.DST_OFFSET) + userCalendar.get(Calendar.ZONE_OFFSET));
                settings.setLastDay(timeStamp + (timeZoneOffset / 1000));
            }
            return settings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any nonzero value read from the server counts as enabled.
     */
    public boolean isEnabled() {
        return enabled != 0;
    }

    public long getFirstDay() {
        return firstDay;
    }

    public long getLastDay() {
        return lastDay;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled ? 1 : 0;
    }

    public void setFirstDay(long firstDay) {
        if (firstDay != 0) {
            // Uses the default time zone, not DateUtils.getTimeZone() as parse and the fragment
            // do.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(firstDay * 1000);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            firstDay = calendar.getTimeInMillis() / 1000;
        }
        this.firstDay = firstDay;
    }

    public void setLastDay(long lastDay) {
        // Zero passes through unchanged, so it can still mean no last day.
        if (lastDay != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastDay * 1000);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            lastDay = calendar.getTimeInMillis() / 1000;
        }
        this.lastDay = lastDay;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
