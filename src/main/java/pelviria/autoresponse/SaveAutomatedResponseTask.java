/*
 * Posts the automated response for one academy and user as a form to the mailbox endpoint. The
 * task runs onPreExecute before runInBackground; it converts both days to server time and fills
 * params, so runInBackground only sends what is already there.
 */
package pelviria.autoresponse;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.schoox.utils.HttpHelper;

import java.util.Calendar;
import java.util.HashMap;

public class SaveAutomatedResponseTask extends HttpHelper.JsonCallbackTask {

    private final long userId;
    private final long academyId;
    private final AutomatedResponseSettings response;
    /**
     * Filled once in onPreExecute and empty until then.
     */
    private final HashMap params = new HashMap();

    SaveAutomatedResponseTask(long academyId, long userId, AutomatedResponseSettings response,
                              HttpHelper.ResponseCallback callback) {
        super(callback);
        this.response = response;
        this.academyId = academyId;
        this.userId = userId;
    }

    @Override
    protected String runInBackground(Void... voids) {
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/mailbox.php", HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both days are sent as the start of the day, shifted by the zone and DST offset of the user's calendar
        long timeStamp = response.getFirstDay();
        int timeZoneOffset;
        if (timeStamp != 0) {
            Calendar userCalendar = Calendar.getInstance(DateUtils.getTimeZone());
            userCalendar.setTimeInMillis(timeStamp * 1000);
            // The offset is taken at the stored instant, before the value moves to midnight.
            // Example in a UTC+2 zone: local midnight is 22:00 UTC of the previous day, and
            // subtracting the -7200 s offset gives 00:00 UTC of the chosen day, the reverse of the
            // shift in AutomatedResponseSettings.parse.
            timeZoneOffset = -(userCalendar.get(Calendar.DST_OFFSET) + userCalendar.get(Calendar.ZONE_OFFSET));
            userCalendar.set(Calendar.HOUR_OF_DAY, 0);
            userCalendar.set(Calendar.MINUTE, 0);
            userCalendar.set(Calendar.SECOND, 0);
            timeStamp = (userCalendar.getTimeInMillis() / 1000) - (timeZoneOffset / 1000);
        }
        long userTimezone = timeStamp;
        // The last day, stored as 23:59:59, is also cut back to its midnight here; 0 is sent as 0.
        timeStamp = response.getLastDay();
        if (timeStamp != 0) {
            Calendar userCalendar = Calendar.getInstance(DateUtils.getTimeZone());
            userCalendar.setTimeInMillis(timeStamp * 1000);
            timeZoneOffset = -(userCalendar.get(Calendar.DST_OFFSET) + userCalendar.get(Calendar.ZONE_OFFSET));
            userCalendar.set(Calendar.HOUR_OF_DAY, 0);
            userCalendar.set(Calendar.MINUTE, 0);
            userCalendar.set(Calendar.SECOND, 0);
            timeStamp = (userCalendar.getTimeInMillis() / 1000) - (timeZoneOffset / 1000);
        }
        long appTimezone = timeStamp;

        params.put("action", "saveAutomatedResponse");
        params.put("userId", String.valueOf(userId));
        params.put("academyId", String.valueOf(academyId));
        params.put("data[enabled]", String.valueOf(response.isEnabled() ? 1 : 0));
        // userTimezone holds the converted first day and appTimezone the converted last day.
        params.put("data[firstDay]", String.valueOf(userTimezone));
        params.put("data[lastDay]", String.valueOf(appTimezone));
        params.put("data[message]", response.getMessage());
        params.put("data[subject]", response.getSubject());
    }
}
